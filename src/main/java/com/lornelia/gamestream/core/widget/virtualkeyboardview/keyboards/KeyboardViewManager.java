/*
 * Picks a built-in game keyboard layout by matching a name against string resources, attaches it
 * to a container and passes callbacks into it. Calls depend on order. First choose a layout with
 * getVirtualKeyboardViewInstance or setVirtualKeyboardView, then call initView, then the listener
 * setters, which call the chosen layout directly. setVirtualKeyboardView and initView return the
 * manager so calls can be chained.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.keyboards;

import android.content.Context;
import android.view.ViewGroup;

import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.VirtualKeyboardCall;

/**
 * des: 键盘view的管理类
 */

public class KeyboardViewManager {

    private Context context;
    /**
     * The layout the other methods act on. It is replaced by each matching lookup or by
     * setVirtualKeyboardView.
     */
    private KeyboardLayout keyboardView;
    private ViewGroup container;

    public KeyboardViewManager(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
    }

    /**
     * Compares the name with each keyboard title from string resources, in order. A name that
     * matches none leaves the previous layout in place and returns it, which is null if none was
     * ever chosen. A null name throws NullPointerException.
     */
    public KeyboardLayout getVirtualKeyboardViewInstance(String name){
        if(name.equals(context.getString(R.string.dl_offical_keyboard_apex))){
            keyboardView = new ApexKeyboardLayout(context);
        }else if(name.equals(context.getString(R.string.dl_offical_keyboard_moba))){
            keyboardView = new MobaKeyboardView(context);
        }else if(name.equals(context.getString(R.string.dl_offical_keyboard_juediqiucheng))){
            keyboardView = new BattlegroundsKeyboardView(context);
        }else if(name.equals(context.getString(R.string.dl_offical_keyboard_dnf))){
            keyboardView = new DnfKeyboardLayout(context);
        }else if(name.equals(context.getString(R.string.dl_offical_keyboard_fps))){
            keyboardView = new FpsKeyboardView(context);
        }else if(name.equals(context.getString(R.string.dl_offical_keyboard_action))){
            keyboardView = new ActionKeyboardLayout(context);
        }else if(name.equals(context.getString(R.string.dl_offical_keyboard_role_play))){
            keyboardView = new RoleplayKeyboardView(context);
        }else if(name.equals(context.getString(R.string.dl_offical_keyboard_racing))){
            keyboardView = new RacingKeyboardView(context);
        }else if(name.equals(context.getString(R.string.dl_offical_keyboard_fly_car))){
            keyboardView = new FlycarKeyboardLayout(context);
        }else if(name.equals(context.getString(R.string.dl_offical_keyboard_sport_game))){
            keyboardView = new SportsKeyboardView(context);
        }else if(name.equals(context.getString(R.string.dl_offical_keyboard_shouwangxianfeng))) {
            keyboardView = new OverwatchKeyboardView(context);
        }
        return keyboardView;
    }

    public KeyboardViewManager setVirtualKeyboardView(KeyboardLayout keyboardView){
        this.keyboardView = keyboardView;
        return this;
    }

    public KeyboardViewManager initView(){
        // Does nothing when no layout has been chosen yet.
        if (keyboardView != null) {
            keyboardView.init(context,container);
        }
        return this;
    }


    public void setVirtualKeyboardCall(VirtualKeyboardCall call){
        // Precondition: a layout must already be chosen, because keyboardView is used here without
        // a check.
        keyboardView.setVirtualKeyboardCall(call);
    }

    /**
     * 切换键盘的监听事件
     */
    public void setSwitchKeyboardListener(KeyboardSwitchListener listener){
        // Same precondition as setVirtualKeyboardCall: keyboardView must be set before this call.
        keyboardView.setSwitchListener(listener);
    }

    /**
     * 切换键盘的监听器
     */
    public interface KeyboardSwitchListener{
        /**
         * 切换下一个键盘
         */
        void switchKeyboard();

        /**
         * 完全退出键盘
         */
        void exitKeyboard();

    }
}
