/*
 * Keeps the pressed keys as one int of bit flags, rebuilds it on every touch event, and exposes it
 * through getKeyStates. BUTTONS, KEYS and LABELS are parallel by index and give each key's
 * rectangle, bit and label. All coordinates are fractions of the view's width and height. When the
 * bits change, onTouch invalidates the view so draw repaints the pressed keys, and then tells the
 * listener.
 */
package eu.welvavio.game.gameba.nonem.input;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * The on-screen game keys of a view: draws them and turns touches, several fingers at once too,
 * into key bits. A touch on a corner of the direction pad gives both of its directions.
 */
public class VirtualKeypad {

	/**
	 * Each key is its own bit, so several keys can be ORed together; for example, A with RIGHT
	 * gives 0x11.
	 */
	public static final int A = 0x1, B = 0x2, SELECT = 0x4, START = 0x8, RIGHT = 0x10,
			LEFT = 0x20, UP = 0x40, DOWN = 0x80, R = 0x100, L = 0x200;

	/** The direction pad, left, top, right, bottom as parts of the view: a 3 by 3 grid. */
	private static final float[] DPAD = { 0.03f, 0.25f, 0.45f, 0.85f };

	/**
	 * The first four rectangles are the edge-centre cells of the DPAD grid. keyAt tests the grid
	 * before this list, so for those four keys the rectangles are only used for drawing.
	 */
	private static final float[][] BUTTONS = { { 0.17f, 0.25f, 0.31f, 0.45f },
			{ 0.17f, 0.65f, 0.31f, 0.85f }, { 0.03f, 0.45f, 0.17f, 0.65f },
			{ 0.31f, 0.45f, 0.45f, 0.65f }, { 0.80f, 0.35f, 0.95f, 0.55f },
			{ 0.60f, 0.50f, 0.75f, 0.70f }, { 0.02f, 0.02f, 0.25f, 0.18f },
			{ 0.75f, 0.02f, 0.98f, 0.18f }, { 0.30f, 0.88f, 0.48f, 0.98f },
			{ 0.52f, 0.88f, 0.70f, 0.98f } };
	private static final int[] KEYS = { UP, DOWN, LEFT, RIGHT, A, B, L, R, SELECT, START };
	private static final String[] LABELS = { "UP", "DOWN", "LEFT", "RIGHT", "A", "B", "L", "R",
			"SELECT", "START" };

	private final View _view;
	private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private GameKeyListener _listener;
	private int _key_states;

	public VirtualKeypad(View view) {
		_view = view;
		_paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setGameKeyListener(GameKeyListener listener) {
		_listener = listener;
	}

	public int getKeyStates() {
		return _key_states;
	}

	/**
	 * Reads every finger still down; the listener is told only when the keys change.
	 */
	public boolean onTouch(MotionEvent event) {
		int action = event.getActionMasked();
		int states = 0;
		for (int i = 0; i < event.getPointerCount(); i++) {
			// On UP or CANCEL every pointer counts as lifted. On POINTER_UP only the finger going
			// up counts, because its coordinates are still part of this event.
			boolean lifted = action == MotionEvent.ACTION_UP
					|| action == MotionEvent.ACTION_CANCEL
					|| (action == MotionEvent.ACTION_POINTER_UP && i == event.getActionIndex());
			if (!lifted) {
				// Positions become fractions of the view; for example, x 0.10 and y 0.30 land in
				// the pad's top left cell.
				states |= keyAt(event.getX(i) / _view.getWidth(), event.getY(i) / _view.getHeight());
			}
		}
		// Moving within the same key leaves states unchanged, so there is no repaint and no
		// callback.
		if (states != _key_states) {
			_key_states = states;
			_view.invalidate();
			if (_listener != null) {
				_listener.onGameKeyChanged();
			}
		}
		return true;
	}

	private int keyAt(float x, float y) {
		if (x >= DPAD[0] && x < DPAD[2] && y >= DPAD[1] && y < DPAD[3]) {
			// Worked example: x 0.10 gives 3*0.07/0.42 = 0.5, which is column 0, LEFT. y 0.30
			// gives 3*0.05/0.60 = 0.25, which is row 0, UP. The result is 0x60. The centre cell
			// gives 0.
			int column = (int) (3 * (x - DPAD[0]) / (DPAD[2] - DPAD[0]));
			int row = (int) (3 * (y - DPAD[1]) / (DPAD[3] - DPAD[1]));
			return (column == 0 ? LEFT : column == 2 ? RIGHT : 0)
					| (row == 0 ? UP : row == 2 ? DOWN : 0);
		}
		for (int i = 0; i < BUTTONS.length; i++) {
			float[] b = BUTTONS[i];
			if (x >= b[0] && x < b[2] && y >= b[1] && y < b[3]) {
				return KEYS[i];
			}
		}
		return 0;
	}

	/**
	 * Grey keys with white words; a pressed key turns orange with black words.
	 */
	public void draw(Canvas canvas) {
		int width = _view.getWidth();
		int height = _view.getHeight();
		// Text size follows the view's height. Adding a third of the text size to the key's centre
		// puts each label near the middle of its key. The pad's corner cells have no rectangle, so
		// nothing is drawn there.
		_paint.setTextSize(height * 0.04f);
		for (int i = 0; i < BUTTONS.length; i++) {
			float[] b = BUTTONS[i];
			boolean pressed = (_key_states & KEYS[i]) != 0;
			_paint.setColor(pressed ? Color.rgb(255, 152, 0) : Color.DKGRAY);
			canvas.drawRect(b[0] * width, b[1] * height, b[2] * width, b[3] * height, _paint);
			_paint.setColor(pressed ? Color.BLACK : Color.WHITE);
			canvas.drawText(LABELS[i], (b[0] + b[2]) / 2 * width,
					(b[1] + b[3]) / 2 * height + _paint.getTextSize() / 3, _paint);
		}
	}
}
