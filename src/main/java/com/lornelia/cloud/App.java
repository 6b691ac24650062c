package com.lornelia.cloud;

import com.lornelia.base.db.SPController;
import com.lornelia.cloud.components.DalongApplication;
import com.lornelia.gamestream.core.utils.ToastUtil;

/**
 * The app's Application: runs the init steps DalongApplication leaves to it.
 */
public class App extends DalongApplication {

    @Override
    protected void initImageLoader2() {
    }

    /**
     * The settings store comes first: everything else reads it.
     */
    @Override
    protected void initServices() {
        SPController.getInstance().init(this);
        SPController.getInstance().loadGameConfig();
    }

    @Override
    protected void initComponents() {
        ToastUtil.getInstance().init(this);
    }
}
