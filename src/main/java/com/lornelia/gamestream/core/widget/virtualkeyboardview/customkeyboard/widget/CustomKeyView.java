/*
 * Turns a text label into an on-screen key for the game stream. The label, and any hint already
 * set, is rewritten into a hint string that holds a plain keycode, a mouse button ending in "0x",
 * or a scroll step ending in "0b", and the background is picked from the same label and hint.
 * Touches are decoded from that hint and reported to a VirtualKeyboardCall listener as key,
 * mouse-button or scroll calls. setViewText has to run before touches arrive, because it rewrites
 * the hint and creates the scroll Handler that touch handling posts to. Scroll keys repeat every
 * 30 ms until release, a second tap in toggle mode, or detach. A MoveEvent received over EventBus
 * while attached decides whether the fire key also passes its touches to the hosting activity.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.widget;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.lornelia.gamestream.core.R;
import com.lornelia.gamestream.core.config.AppConfig;
import com.lornelia.gamestream.core.ui.gamestream.GameStreamActivity;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.VirtualKeyboardCall;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.drawable.KeyboardBackgrounds;
import com.lornelia.gamestream.core.widget.virtualkeyboardview.event.MoveEvent;

/**
 * 自定义按键view
 */
public class CustomKeyView extends AppCompatTextView implements View.OnClickListener {

	/**
	 * Latched state for respondMode 2: it flips on every ACTION_DOWN, and while it is true the key
	 * stays drawn pressed and a scroll key's repeat is resumed on reattach.
	 */
	private boolean toggled = false;// 是否按下

	/**
	 * Receives every key, mouse and scroll call; while it is null, onTouchEvent consumes nothing
	 * and the scroll runnable stops rescheduling itself.
	 */
	public VirtualKeyboardCall keyboardListener;

	// 1: 按下/抬起分别响应, 2: 切换模式
	private int respondMode = 1;

	// 鼠标滚轮值
	private byte scrollValue = 0;
	/**
	 * Created only by prepareScroll, which runs only for scroll hints; touch handling for "0b"
	 * hints posts to it directly.
	 */
	private Handler scrollHandler;
	/**
	 * Created together with scrollHandler and reused for every press, so removeCallbacks always
	 * targets the same instance.
	 */
	private Runnable scrollRunnable;
	/**
	 * Used for string lookups in resolveString and to reach GameStreamActivity for the fire key.
	 */
	private Context  context;
	/**
	 * Updated by MoveEvent; when false, the fire key stops passing touches to the activity.
	 */
	private boolean movable = true;
	/**
	 * Only centers the label; the hint is not mapped here, so a key stays inert until setViewText
	 * runs.
	 */
	public CustomKeyView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		this.context =  context ;
		setGravity(Gravity.CENTER);
	}

	// 设置text
	public void setViewText(String text) {
		// The text is set first because updateKeyHint reads getText() to choose the hint.
		setText(text);
		// 更新按键的hint
		updateKeyHint();
	}

	// 根据按键的文字设置背景图片
	private void updateKeyBackground(String text, String hint) {

		// Text is checked first. For example, a label that contains the left-mouse label gets an
		// oval with last argument 2 and returns at once; any other non-empty label gets 5 and then
		// falls through to the hint check.
		if (!TextUtils.isEmpty(text)) {
			if (text.contains(resolveString(R.string.dl_keylabel_leftkey)) || text.contains(resolveString(R.string.dl_keylabel_rightkey)) || text.contains(resolveString(R.string.dl_keylabel_middlekey))
					|| text.contains(resolveString(R.string.dl_keylabel_scroll_down_show)) || text.contains(resolveString(R.string.dl_keylabel_scroll_up_show))) {
				setBackground(KeyboardBackgrounds.getOvalDrawableBg(AppConfig.keyTransparency,
						"#000000",
						"#22877b",
						"#8000ffd8",
						2));
				// Returning here keeps mouse and scroll label styling even if the hint would pick
				// the other style.
				return;
			} else {
				setBackground(KeyboardBackgrounds.getOvalDrawableBg(AppConfig.keyTransparency,
						"#000000",
						"#22877b",
						"#66898989",
						5));
			}
		}
		// Reached when the text is empty or not a mouse or scroll label. A non-empty hint then
		// overrides the text-based background, so arrow and scroll hints win over a plain label.
		if (!TextUtils.isEmpty(hint)) {
			if (hint.contains(resolveString(R.string.dl_keylabel_arrow_up_hint)) || hint.contains(resolveString(R.string.dl_keylabel_arrow_down_hint)) || hint.contains(resolveString(R.string.dl_keylabel_arrow_left_hint)) || hint.contains(resolveString(R.string.dl_keylabel_arrow_right_hint))
					|| hint.contains(resolveString(R.string.dl_keylabel_scroll_up)) || hint.contains(resolveString(R.string.dl_keylabel_scroll_down))
					) {
				setBackground(KeyboardBackgrounds.getOvalDrawableBg(AppConfig.keyTransparency,
						"#000000",
						"#22877b",
						"#8000ffd8",
						2));
			} else {
				setBackground(KeyboardBackgrounds.getOvalDrawableBg(AppConfig.keyTransparency,
						"#000000",
						"#22877b",
						"#66898989",
						5));
			}
		}
	}

	// 更新硬件键盘keycode
	private void updateKeyHint() {
		// Stays empty when there is no hint, which makes updateKeyBackground skip its hint block.
		// The value kept is the trimmed hint from before any rewrite.
		String hint = "";
		if (context != null && getHint() != null) {
			hint = getHint().toString().trim();
			// Hints are matched by contains, and the first match wins, so the order of these
			// checks matters.
			if (hint.contains(resolveString(R.string.dl_keylabel_arrow_up_hint))) {
				setHint(resolveString(R.integer.dl_keycode_arrow_up));
			} else if (hint.contains(resolveString(R.string.dl_keylabel_arrow_down_hint))) {
				setHint(resolveString(R.integer.dl_keycode_arrow_down));
			} else if (hint.contains(resolveString(R.string.dl_keylabel_arrow_left_hint))) {
				setHint(resolveString(R.integer.dl_keycode_arrow_left));
			} else if (hint.contains(resolveString(R.string.dl_keylabel_arrow_right_hint))) {
				setHint(resolveString(R.integer.dl_keycode_arrow_right));
			} else if (hint.contains(resolveString(R.string.dl_keylabel_scroll_up))) {
				// onTouchEvent strips "0b" to get the scroll step: "10b" gives 1 and "-10b" gives
				// -1.
				setHint("10b");
				// Only the scroll branches create the Handler and Runnable; pressing a "0b" key
				// needs them.
				prepareScroll();
			}else if (hint.contains(resolveString(R.string.dl_keylabel_scroll_down))) {
				setHint("-10b");
				prepareScroll();
			}
		}
		String text="";
		// Runs after the hint mapping and overwrites its result when a label matches. Most labels
		// must equal the resource string ignoring case, while the mouse and scroll labels only
		// need to be contained in the text.
		if (context != null && getText() != null) {
			text = getText().toString().trim();
			if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_0))) {
				setHint(resolveString(R.integer.dl_keycode_0));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_1))) {
				setHint(resolveString(R.integer.dl_keycode_1));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_2))) {
				setHint(resolveString(R.integer.dl_keycode_2));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_3))) {
				setHint(resolveString(R.integer.dl_keycode_3));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_4))) {
				setHint(resolveString(R.integer.dl_keycode_4));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_5))) {
				setHint(resolveString(R.integer.dl_keycode_5));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_6))) {
				setHint(resolveString(R.integer.dl_keycode_6));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_7))) {
				setHint(resolveString(R.integer.dl_keycode_7));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_8))) {
				setHint(resolveString(R.integer.dl_keycode_8));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_9))) {
				setHint(resolveString(R.integer.dl_keycode_9));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_f1))) {
				setHint(resolveString(R.integer.dl_keycode_f1));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_f2))) {
				setHint(resolveString(R.integer.dl_keycode_f2));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_f3))) {
				setHint(resolveString(R.integer.dl_keycode_f3));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_f4))) {
				setHint(resolveString(R.integer.dl_keycode_f4));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_f5))) {
				setHint(resolveString(R.integer.dl_keycode_f5));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_f6))) {
				setHint(resolveString(R.integer.dl_keycode_f6));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_f7))) {
				setHint(resolveString(R.integer.dl_keycode_f7));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_f8))) {
				setHint(resolveString(R.integer.dl_keycode_f8));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_f9))) {
				setHint(resolveString(R.integer.dl_keycode_f9));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_f10))) {
				setHint(resolveString(R.integer.dl_keycode_f10));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_f11))) {
				setHint(resolveString(R.integer.dl_keycode_f11));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_f12))) {
				setHint(resolveString(R.integer.dl_keycode_f12));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_a))) {
				setHint(resolveString(R.integer.dl_keycode_a));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_b))) {
				setHint(resolveString(R.integer.dl_keycode_b));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_c))) {
				setHint(resolveString(R.integer.dl_keycode_c));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_d))) {
				setHint(resolveString(R.integer.dl_keycode_d));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_e))) {
				setHint(resolveString(R.integer.dl_keycode_e));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_f))) {
				setHint(resolveString(R.integer.dl_keycode_f));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_g))) {
				setHint(resolveString(R.integer.dl_keycode_g));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_h))) {
				setHint(resolveString(R.integer.dl_keycode_h));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_i))) {
				setHint(resolveString(R.integer.dl_keycode_i));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_j))) {
				setHint(resolveString(R.integer.dl_keycode_j));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_k))) {
				setHint(resolveString(R.integer.dl_keycode_k));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_l))) {
				setHint(resolveString(R.integer.dl_keycode_l));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_m))) {
				setHint(resolveString(R.integer.dl_keycode_m));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_n))) {
				setHint(resolveString(R.integer.dl_keycode_n));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_o))) {
				setHint(resolveString(R.integer.dl_keycode_o));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_p))) {
				setHint(resolveString(R.integer.dl_keycode_p));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_q))) {
				setHint(resolveString(R.integer.dl_keycode_q));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_a))) {
				setHint(resolveString(R.integer.dl_keycode_a));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_r))) {
				setHint(resolveString(R.integer.dl_keycode_r));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_s))) {
				setHint(resolveString(R.integer.dl_keycode_s));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_t))) {
				setHint(resolveString(R.integer.dl_keycode_t));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_u))) {
				setHint(resolveString(R.integer.dl_keycode_u));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_v))) {
				setHint(resolveString(R.integer.dl_keycode_v));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_w))) {
				setHint(resolveString(R.integer.dl_keycode_w));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_x))) {
				setHint(resolveString(R.integer.dl_keycode_x));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_y))) {
				setHint(resolveString(R.integer.dl_keycode_y));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_z))) {
				setHint(resolveString(R.integer.dl_keycode_z));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_space))) {
				setHint(resolveString(R.integer.dl_keycode_space));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_shift))) {
				setHint("59");// KeyEvent.KEYCODE_SHIFT_LEFT
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_ctrl))) {
				setHint(resolveString(R.integer.dl_keycode_control_left));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_alt))) {
				setHint(resolveString(R.integer.dl_keycode_alt));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_tab))) {
				setHint(resolveString(R.integer.dl_keycode_tab));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_esc))) {
				setHint(resolveString(R.integer.dl_keycode_escape));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_insert))) {
				setHint(resolveString(R.integer.dl_keycode_insert));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_delete))) {
				setHint(resolveString(R.integer.dl_keycode_delete));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_page_up))) {
				setHint(resolveString(R.integer.dl_keycode_page_up));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_page_down))) {
				setHint(resolveString(R.integer.dl_keycode_page_down));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_home))) {
				setHint(resolveString(R.integer.dl_keycode_home));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_end))) {
				setHint(resolveString(R.integer.dl_keycode_end));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_enter))) {
				setHint(resolveString(R.integer.dl_keycode_enter));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_arrow_down)) || text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_arrow_down_backup))) {
				setHint(resolveString(R.integer.dl_keycode_arrow_down));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_arrow_up)) || text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_arrow_up_backup))) {
				setHint(resolveString(R.integer.dl_keycode_arrow_up));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_arrow_left)) || text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_arrow_left_backup))) {
				setHint(resolveString(R.integer.dl_keycode_arrow_left));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_arrow_right)) || text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_arrow_right_backup))) {
				setHint(resolveString(R.integer.dl_keycode_arrow_right));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_back))) {
				setHint(resolveString(R.integer.dl_keycode_backspace));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_tilde))) {
				setHint(resolveString(R.integer.dl_keycode_tilde));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_minus))) {
				setHint(resolveString(R.integer.dl_keycode_minus));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_plus))) {
				setHint(resolveString(R.integer.dl_keycode_plus));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_left_bracket))) {
				setHint(resolveString(R.integer.dl_keycode_left_bracket));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_right_bracket))) {
				setHint(resolveString(R.integer.dl_keycode_right_bracket));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_back_splash))) {
				setHint(resolveString(R.integer.dl_keycode_back_slash));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_semicolon))) {
				setHint(resolveString(R.integer.dl_keycode_semicolon));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_apostrophe))) {
				setHint(resolveString(R.integer.dl_keycode_apostrophe));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_comma))) {
				setHint(resolveString(R.integer.dl_keycode_comma));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_period))) {
				setHint(resolveString(R.integer.dl_keycode_period));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_divide))) {
				setHint(resolveString(R.integer.dl_keycode_divide));
			} else if (text.equalsIgnoreCase(resolveString(R.string.dl_keylabel_win))) {
				setHint(resolveString(R.integer.dl_keycode_windows_left));
			} else if (text.contains(resolveString(R.string.dl_keylabel_leftkey))) {
				setHint("10x");
			} else if (text.contains(resolveString(R.string.dl_keylabel_rightkey))) {
				setHint("30x");
			} else if (text.contains(resolveString(R.string.dl_keylabel_middlekey))) {
				setHint("20x");
			} else if (text.contains(resolveString(R.string.dl_keylabel_keyboard_fire))) {
				setHint("10x");
			} else if (text.contains(resolveString(R.string.dl_keylabel_scroll_down_show))) {
				setHint("-10b");
				prepareScroll();
			} else if (text.contains(resolveString(R.string.dl_keylabel_scroll_up_show))) {
				setHint("10b");
				prepareScroll();
			}

		}
		// Passes the pre-rewrite hint, so the background follows the hint as given, not the
		// keycode it was mapped to.
		updateKeyBackground(text, hint);
	}

	/**
	 * Safe to call more than once, since each object is created only if missing. new Handler()
	 * binds to the calling thread's looper, so this has to run on a thread that has one.
	 */
	private void prepareScroll() {
		if (null == scrollHandler)
			scrollHandler = new Handler();

		if (null == scrollRunnable) {
			scrollRunnable = new Runnable() {
				@Override
				public void run() {
					// Sends the current scrollValue and posts itself again after 30 ms. The loop
					// ends once the listener is null or the callbacks are removed.
					if (keyboardListener != null) {
						keyboardListener.onMouseScroll(scrollValue);
						scrollHandler.postDelayed(this, 30);
					}
				}
			};
		}
	}

	// 设置响应模式
	public void setRespondMode(int mode) {
		// Only 1 and 2 lead to listener calls in onTouchEvent. Changing the mode does not reset
		// toggled.
		this.respondMode = mode;
	}

	// 得到响应模式
	public int getRespondMode() {
		return this.respondMode;
	}

	// 设置按键监听回调接口
	public void setVirtualKeyboardCall(VirtualKeyboardCall listener) {
		// Until this is set, onTouchEvent returns false for every event.
		this.keyboardListener = listener;
	}

	/**
	 * Decodes the hint on each touch. Hints containing "0x" go to onMouse, hints containing "0b"
	 * to onMouseScroll, and everything else to onKey as an integer keycode.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

	    if (AppConfig.editMode) { //编辑状态放开
            return super.onTouchEvent(event);
        }

		// Returning false leaves the event unconsumed, so Android stops sending the rest of this
		// gesture to the view.
		if (keyboardListener == null || getHint() == null) {
			return false;
		}

		String hint = getHint().toString().trim();
		String text = getText().toString().trim();
		// The fire key is always handled as press and release, whatever respondMode is.
		if (hint.contains("0x") && resolveString(R.string.dl_keylabel_keyboard_fire).equals(text)) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				setPressed(true);
				// Byte.valueOf throws NumberFormatException if what remains after removing "0x" is
				// not a number in byte range.
				keyboardListener.onMouse(true, Byte.valueOf(hint.replace("0x", "")),false);
			}
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				setPressed(false);
				keyboardListener.onMouse(false, Byte.valueOf(hint.replace("0x", "")),false);
			}

			// Every action, including moves, is also forwarded to the activity's own onTouchEvent
			// while movable is true.
			if (context instanceof GameStreamActivity  && movable){
				((GameStreamActivity) context).onTouchEvent(event);
			}
		} else {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (AppConfig.editMode) {
					setPressed(false);
				} else {
					setPressed(true);
				}

				// Mode 1 presses on down and releases on up. A scroll key sends one step at once,
				// then repeats every 30 ms until up.
				if (respondMode == 1) {
					if (hint.contains("0x")) {
						keyboardListener.onMouse(true, Byte.valueOf(hint.replace("0x", "")),false);
					} else if (hint.contains("0b")) {
						scrollValue = Byte.valueOf(hint.replace("0b", ""));
						keyboardListener.onMouseScroll(scrollValue);
						scrollHandler.postDelayed(scrollRunnable, 30);
					} else {
						// In this branch the hint must be a plain integer, or Integer.valueOf
						// throws.
						keyboardListener.onKey(true, Integer.valueOf(hint),false);// 通知系统按键按下
					}
				} else if (respondMode == 2) {
					// Mode 2 makes a call only on the down that latches. The down that unlatches
					// sends nothing, and its release goes out on the following up.
					toggled = !toggled;
					if (toggled) {
						if (hint.contains("0x")) {
							// In toggle mode, a latched press is reported with the first argument
							// false and the last argument true.
							keyboardListener.onMouse(false, Byte.valueOf(hint.replace("0x", "")),true);
						} else if (hint.contains("0b")) {
							scrollValue = Byte.valueOf(hint.replace("0b", ""));
							keyboardListener.onMouseScroll(scrollValue);
							scrollHandler.postDelayed(scrollRunnable, 30);
						} else {
							keyboardListener.onKey(false, Integer.valueOf(hint),true);// 通知系统按键按下
						}
					}
				}
			}

			// Cancel is handled like up, so a gesture taken over by a parent still releases the
			// key.
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				if (respondMode == 1) {
					setPressed(false);
					if (hint.contains("0x")) {
						keyboardListener.onMouse(false, Byte.valueOf(hint.replace("0x", "")),false);
					} else if (hint.contains("0b")) {
						// Stopping a scroll only removes the repeat; no separate release call is
						// sent.
						scrollHandler.removeCallbacks(scrollRunnable);
					} else {
						keyboardListener.onKey(false, Integer.valueOf(hint),false);// 通知系统按键抬起
					}
				} else if (respondMode == 2) {

                    // While latched, up keeps the key drawn pressed and sends nothing. After the
                    // next down clears toggled, this up sends the release.
                    if(toggled && !AppConfig.editMode) {
                        setPressed(true);
                    } else {
                        setPressed(false);
                        if (hint.contains("0x")) {
                            keyboardListener.onMouse(false, Byte.valueOf(hint.replace("0x", "")),false);
                        } else if (hint.contains("0b")) {
                            scrollHandler.removeCallbacks(scrollRunnable);
                        } else {
                            keyboardListener.onKey(false, Integer.valueOf(hint),false);// 通知系统按键抬起
                        }
                    }
				}
			}

		}

		// Every event is consumed so the view keeps getting the whole gesture.
		return true;
	}

	@Override
	public void onClick(View v) {
        // Only logs which mode is active; nothing is sent to the listener.
        if(AppConfig.editMode) {
            Log.d("BY","[CustomTextView] onClick0");
        } else {
            Log.d("BY","[CustomTextView] onClick1");
        }
	}

	/**
	 * Depends on the context stored by the constructor.
	 */
	private String resolveString(int resId){
		return context.getString(resId);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registering on attach and unregistering on detach means MoveEvents reach the view only
		// while it is on screen.
		EventBus.getDefault().register(this);
		// Resumes a latched scroll after reattach. Removing first keeps a runnable that is still
		// queued from being doubled.
		if (toggled && scrollHandler != null && scrollRunnable != null && getHint() != null && getHint().toString().contains("0b")) {
			scrollHandler.removeCallbacks(scrollRunnable);
			scrollHandler.postDelayed(scrollRunnable, 30);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventBus.getDefault().unregister(this);
		if (scrollHandler != null && scrollRunnable != null) {
			// Stops any scroll repeat, so a detached key sends no more scroll calls.
			scrollHandler.removeCallbacks(scrollRunnable);
		}
	}
	/**
	 * MAIN delivery keeps movable read and written on the UI thread that handles touches.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void isMoved(MoveEvent moveEvent){
		movable = moveEvent.isMoved();
	}
}
