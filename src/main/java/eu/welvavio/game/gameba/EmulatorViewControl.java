/*
 * Hands all drawing and every touch to one VirtualKeypad that is built around this view. Callers
 * fetch that keypad with getVirtualKeypad to set a listener and read the key bits.
 */
package eu.welvavio.game.gameba;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import eu.welvavio.game.gameba.nonem.input.VirtualKeypad;

/**
 * The view that shows the on-screen keypad and hands it the touches.
 */
public class EmulatorViewControl extends View {

	private final VirtualKeypad _keypad = new VirtualKeypad(this);

	public EmulatorViewControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VirtualKeypad getVirtualKeypad() {
		return _keypad;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		_keypad.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns what the keypad returns, which is always true, so this view keeps getting the
		// rest of each gesture.
		return _keypad.onTouch(event);
	}
}
