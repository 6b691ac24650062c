package com.lornelia.cloud.core.mvp;

import com.lornelia.cloud.core.prompt.PromptView;

/**
 * A screen that also shows prompts, warnings, confirms and loading (the PromptView calls).
 */
public interface View2<P> extends BaseView<P>, PromptView {
}
