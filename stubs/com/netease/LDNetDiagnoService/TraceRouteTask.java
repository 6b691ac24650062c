// Stand-in for Netease's route trace task: runs the LDNetDiagnoService stand-in's report for one
// address and hands back its finished log.
package com.netease.LDNetDiagnoService;

public class TraceRouteTask {
    private final LDNetDiagnoService service;

    public interface TraceRouteCallBack {
        void onTraceRouteFinished(String log);
    }

    public TraceRouteTask(String ip, final TraceRouteCallBack callBack) {
        service = new LDNetDiagnoService(null, ip, new LDNetDiagnoListener() {
            @Override
            public void OnNetDiagnoFinished(String log) {
                callBack.onTraceRouteFinished(log);
            }

            @Override
            public void OnNetDiagnoUpdated(String log) {
            }
        });
    }

    public void execute() {
        service.execute();
    }

    public void stopTask() {
        service.stopNetDialogsis();
    }
}
