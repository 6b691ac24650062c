package com.lornelia.cloud.bean;

import com.lornelia.cloud.data.io.ResponseBean;
import java.util.List;

/**
 * Reply of the server (line) list with the delay thresholds to rate them.
 */
public class TestDelayServerData extends ResponseBean<List<TestServerInfo>> {
    private Extra extra;

    public Extra getExtra() {
        return extra;
    }

    /** Thresholds: delay and network fluctuation limits, how many lines to keep, and the explaining text. */
    public static class Extra {
        /**
         * Delay and network fluctuation are rated by separate Levels, each with its own three
         * limits.
         */
        private Level delay_param;
        private Level netWork_param;
        /**
         * max_idc caps how many lines are kept.
         */
        private int max_idc;
        private String explainCon;

        public Level getDelay_param() {
            return delay_param;
        }

        public void setDelay_param(Level delay_param) {
            this.delay_param = delay_param;
        }

        public Level getNetWork_param() {
            return netWork_param;
        }

        public void setNetWork_param(Level netWork_param) {
            this.netWork_param = netWork_param;
        }

        public int getMax_idc() {
            return max_idc;
        }

        public void setMax_idc(int max_idc) {
            this.max_idc = max_idc;
        }

        public String getExplainCon() {
            return explainCon;
        }
    }

    /** Limits for excellent, medium and inferior. */
    public static class Level {
        private int excellent;
        private int medium;
        private int inferior;

        /**
         * This allows a Level to be built locally. The arguments go in grade order: excellent,
         * medium, inferior.
         */
        public Level(int excellent, int medium, int inferior) {
            this.excellent = excellent;
            this.medium = medium;
            this.inferior = inferior;
        }

        public int getExcellent() {
            return excellent;
        }

        public int getMedium() {
            return medium;
        }

        public int getInferior() {
            return inferior;
        }
    }
}
