// Stand-in for the 1.x API of MaterialTapTargetPrompt, uk.co.samuelwall.materialtaptargetprompt
// (1.x is not served by any registry; the served 2.14.0 has another API and must not be on the class
// path together with this file). Builder members under the names TutorialDelegate calls. A shown
// prompt is an overlay over the activity's window: dimmed, a circle around the target view and the
// prompt's texts; a tap on the target (or anywhere, if so set) hides it and tells the listener.
package uk.co.samuelwall.materialtaptargetprompt;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialTapTargetPrompt {

    public interface OnHidePromptListener {
        /** The prompt is about to hide after this touch; tappedTarget tells whether it hit the target. */
        void a(MotionEvent event, boolean tappedTarget);

        /** The prompt has been hidden. */
        void a();
    }

    private final Activity activity;
    private final Builder builder;
    private final PromptView view;

    private MaterialTapTargetPrompt(Builder builder) {
        this.activity = builder.activity;
        this.builder = builder;
        this.view = new PromptView(activity);
    }

    private void show() {
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void onTouch(MotionEvent event) {
        boolean tappedTarget = view.targetContains(event.getRawX(), event.getRawY());
        if (!tappedTarget && !builder.hideOnTouchOutside) {
            return;
        }
        if (builder.listener != null) {
            builder.listener.a(event, tappedTarget);
        }
        ((ViewGroup) view.getParent()).removeView(view);
        if (builder.listener != null) {
            builder.listener.a();
        }
    }

    private class PromptView extends FrameLayout {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int[] location = new int[2];

        PromptView(Context context) {
            super(context);
            setWillNotDraw(false);
            setBackgroundColor(0xCC000000);
            float density = context.getResources().getDisplayMetrics().density;
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            TextView primary = new TextView(context);
            primary.setText(builder.primaryText);
            primary.setTextColor(0xFFFFFFFF);
            primary.setMaxWidth((int) (builder.maxTextWidth * density));
            texts.addView(primary);
            if (builder.secondaryText != null) {
                TextView secondary = new TextView(context);
                secondary.setText(builder.secondaryText);
                secondary.setTextColor(0xB3FFFFFF);
                secondary.setMaxWidth((int) (builder.maxTextWidth * density));
                texts.addView(secondary);
            }
            addView(texts, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            paint.setColor(0x66FFFFFF);
            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        MaterialTapTargetPrompt.this.onTouch(event);
                    }
                    return true;
                }
            });
        }

        boolean targetContains(float rawX, float rawY) {
            View target = builder.target;
            if (target == null) {
                return false;
            }
            target.getLocationOnScreen(location);
            return rawX >= location[0] && rawX < location[0] + target.getWidth()
                    && rawY >= location[1] && rawY < location[1] + target.getHeight();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View target = builder.target;
            if (target == null) {
                return;
            }
            int[] own = new int[2];
            getLocationOnScreen(own);
            target.getLocationOnScreen(location);
            float cx = location[0] - own[0] + target.getWidth() / 2f;
            float cy = location[1] - own[1] + target.getHeight() / 2f;
            canvas.drawCircle(cx, cy, builder.focalSize / 2 + builder.focalPadding, paint);
        }
    }

    public static class Builder {
        final Activity activity;
        View target;
        String primaryText;
        CharSequence secondaryText;
        boolean hideOnTouchOutside;
        float focalPadding;
        float focalSize;
        int maxTextWidth = 280;
        OnHidePromptListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /** The view the prompt points at. */
        public Builder a(View target) {
            this.target = target;
            return this;
        }

        /** The main text. */
        public Builder a(String text) {
            this.primaryText = text;
            return this;
        }

        /** The second, smaller text; none when null. */
        public Builder b(CharSequence text) {
            this.secondaryText = text;
            return this;
        }

        /** Whether a tap outside the target hides the prompt too. */
        public Builder a(boolean hideOnTouchOutside) {
            this.hideOnTouchOutside = hideOnTouchOutside;
            return this;
        }

        /** Space in pixels between the target and the circle drawn around it. */
        public Builder a(float padding) {
            this.focalPadding = padding;
            return this;
        }

        /** The size in pixels of the circle's inside. */
        public Builder b(float size) {
            this.focalSize = size;
            return this;
        }

        /** The widest the texts may be, in dp. */
        public Builder a(int widthDp) {
            this.maxTextWidth = widthDp;
            return this;
        }

        public Builder a(OnHidePromptListener listener) {
            this.listener = listener;
            return this;
        }

        /** Builds the prompt and shows it over the activity. */
        public MaterialTapTargetPrompt b() {
            MaterialTapTargetPrompt prompt = new MaterialTapTargetPrompt(this);
            prompt.show();
            return prompt;
        }
    }
}
