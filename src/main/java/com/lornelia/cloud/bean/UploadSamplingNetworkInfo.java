/*
 * Groups network sampling upload data, and holds nothing but the nested SamplingResult type.
 * SamplingResult is a mutable bean with a getter and setter per field, so a sampler can fill it
 * step by step as each measurement finishes. Every measurement is stored as a string, so its units
 * and format are whatever the filler writes. Only samplingSuccess is a boolean.
 */
package com.lornelia.cloud.bean;

/**
 * Network sampling upload.
 */
public class UploadSamplingNetworkInfo {
    /** One sampling run: server, gateway and target delays, losses and route. */
    public static class SamplingResult {
        /**
         * The server probed for serverDelay, serverPing and serverPacketLoss. It is kept apart
         * from targetServerIp, which has its own ping value.
         */
        private String serverIp;
        /**
         * productCode, productName, title and resid use the same names as the
         * UseServiceInfo.DataBean fields, so a sample can carry the identity of one service in
         * use.
         */
        private String productCode;
        private String productName;
        private String title;
        private String resid;
        /**
         * Stored apart from serverPing, so the two can hold results of different measurements of
         * the same server.
         */
        private String serverDelay;
        private String serverPing;
        private String serverPacketLoss;
        /**
         * Gateway figures are kept beside the server figures, so a loss can be placed on the local
         * hop or further out.
         */
        private String gateWayPing;
        private String gateWayPacketLoss;
        /**
         * The whole route is held as one string, with no per-hop structure.
         */
        private String traceRoute;
        private String targetServerIp;
        private String targetServerPing;
        /**
         * Free text, with no check on its value.
         */
        private String netType;
        /**
         * Defaults to false, so a sample whose setter is never called counts as failed.
         */
        private boolean samplingSuccess;

        public String getServerIp() {
            return serverIp;
        }

        public void setServerIp(String serverIp) {
            this.serverIp = serverIp;
        }

        public String getProductCode() {
            return productCode;
        }

        public void setProductCode(String productCode) {
            this.productCode = productCode;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getResid() {
            return resid;
        }

        public void setResid(String resid) {
            this.resid = resid;
        }

        public String getServerDelay() {
            return serverDelay;
        }

        public void setServerDelay(String serverDelay) {
            this.serverDelay = serverDelay;
        }

        public String getServerPing() {
            return serverPing;
        }

        public void setServerPing(String serverPing) {
            this.serverPing = serverPing;
        }

        public String getServerPacketLoss() {
            return serverPacketLoss;
        }

        public void setServerPacketLoss(String serverPacketLoss) {
            this.serverPacketLoss = serverPacketLoss;
        }

        public String getGateWayPing() {
            return gateWayPing;
        }

        public void setGateWayPing(String gateWayPing) {
            this.gateWayPing = gateWayPing;
        }

        public String getGateWayPacketLoss() {
            return gateWayPacketLoss;
        }

        public void setGateWayPacketLoss(String gateWayPacketLoss) {
            this.gateWayPacketLoss = gateWayPacketLoss;
        }

        public String getTraceRoute() {
            return traceRoute;
        }

        public void setTraceRoute(String traceRoute) {
            this.traceRoute = traceRoute;
        }

        public String getTargetServerIp() {
            return targetServerIp;
        }

        public void setTargetServerIp(String targetServerIp) {
            this.targetServerIp = targetServerIp;
        }

        public String getTargetServerPing() {
            return targetServerPing;
        }

        public void setTargetServerPing(String targetServerPing) {
            this.targetServerPing = targetServerPing;
        }

        public String getNetType() {
            return netType;
        }

        public void setNetType(String netType) {
            this.netType = netType;
        }

        public boolean isSamplingSuccess() {
            return samplingSuccess;
        }

        /**
         * The only non-string field. The other fields keep whatever values were set before a
         * failure, so read them together with this flag.
         */
        public void setSamplingSuccess(boolean samplingSuccess) {
            this.samplingSuccess = samplingSuccess;
        }
    }
}
