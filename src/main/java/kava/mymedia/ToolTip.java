/*
 * Shows a short text popup next to a view. One PopupWindow and its inflated tooltip layout are
 * made in the constructor and reused by every showToolTip call, which sets the text from a string
 * resource and places the window. It closes through dismissTooltip, an outside touch, or a message
 * to handler whose what equals MSG_DISMISS_TOOLTIP.
 */
package kava.mymedia;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

public class ToolTip {

	private static final int MSG_DISMISS_TOOLTIP = 100;
    
    private PopupWindow tipWindow;
    private Context ctx;
    private TextView textView;
    private LayoutInflater inflater;
    private View contentView;

    /**
     * Bound to the looper of the thread that builds the ToolTip; dismissing only while showing
     * makes a late or repeated message harmless.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DISMISS_TOOLTIP:
                    if (tipWindow != null && tipWindow.isShowing()) {
                        tipWindow.dismiss();
                    }
                    break;
            }
        }
    };

    public ToolTip(Context context) {
        ctx = context;
        tipWindow = new PopupWindow(context);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.tooltip, null);
        textView = contentView.findViewById(R.id.tooltip_text);
    }
    
    
    /**
     * stringtoset is a string resource id, and stringkind must not be null since equals is called
     * on it. For book or video, the popup's top-left sits at the anchor's bottom-right corner: an
     * anchor at (100, 200) sized 50 by 30 gives x 150, y 230. Any other kind places it at screen
     * origin (0, 0).
     */
    public void showToolTip (View v, String stringkind, int stringtoset) {
        tipWindow.setHeight(LayoutParams.WRAP_CONTENT);
        tipWindow.setWidth(LayoutParams.WRAP_CONTENT);
        tipWindow.setOutsideTouchable(true);
        tipWindow.setTouchable(true);
        tipWindow.setFocusable(true);
        // A non-null background lets the window react to outside touches and close.
        tipWindow.setBackgroundDrawable(new BitmapDrawable());
        tipWindow.setContentView(contentView);
        int[] pos = new int[2];
        v.getLocationOnScreen(pos);
        Rect anchorRect = new Rect(pos[0], pos[1], pos[0] + v.getWidth(), pos[1] + v.getHeight());
        
        int popUpHeight = contentView.getMeasuredHeight();
        int popUpWidth  = contentView.getMeasuredWidth();

        int startY = 0;
        int startX = 0;

        if (stringkind.equals("book") || stringkind.equals("video")) {//下方显示
            startY = anchorRect.bottom;
            startX = anchorRect.right;
        }

        textView.setText(ctx.getString(stringtoset));
        tipWindow.showAtLocation(v, Gravity.NO_GRAVITY, startX, startY);
    }
    
    public boolean isTooltipShown() {
        return tipWindow != null && tipWindow.isShowing();
    }
    
    void dismissTooltip() {
        if (tipWindow != null && tipWindow.isShowing()) {
            tipWindow.dismiss();
        }
    }
   
}
