// Stand-in for android.support.design.widget.Snackbar (Design library): a bar with a message and an
// optional action, shown at the bottom of the nearest CoordinatorLayout or of the activity content, and
// dismissed after its duration (never for LENGTH_INDEFINITE) or when its action is tapped.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class Snackbar {
    /**
     * LENGTH_INDEFINITE and LENGTH_SHORT are private here; the Design library makes them public.
     */
    private static final int LENGTH_INDEFINITE = -2;
    private static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    private final ViewGroup parent;
    private final LinearLayout view;
    private final Button action;
    private final int duration;
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            c();
        }
    };

    private Snackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        Context context = parent.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setBackgroundColor(0xFF323232);
        int padding = (int) (12 * density);
        view.setPadding(2 * padding, padding, padding, padding);
        TextView message = new TextView(context);
        message.setId(appId(context, "snackbar_text"));
        message.setTextColor(Color.WHITE);
        message.setText(text);
        view.addView(message, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        action = new Button(context);
        action.setId(appId(context, "snackbar_action"));
        action.setVisibility(View.GONE);
        action.setBackgroundColor(Color.TRANSPARENT);
        view.addView(action, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /** The id that the app's resources give the name (the library's ids are merged into the app's R). */
    private static int appId(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        return id != 0 ? id : View.NO_ID;
    }

    private static ViewGroup findParent(View view) {
        ViewGroup fallback = null;
        while (view != null) {
            if (view instanceof CoordinatorLayout) {
                return (ViewGroup) view;
            }
            if (view instanceof FrameLayout && view.getId() == android.R.id.content) {
                return (ViewGroup) view;
            }
            if (view instanceof FrameLayout) {
                fallback = (ViewGroup) view;
            }
            ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
        return fallback;
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        ViewGroup parent = findParent(view);
        if (parent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
        }
        return new Snackbar(parent, text, duration);
    }

    public static Snackbar make(View view, int resId, int duration) {
        return make(view, view.getResources().getText(resId), duration);
    }

    /**
     * The bar shows at once and without animation, beside any other bar already shown; the library
     * queues bars so that one shows at a time, and animates each in.
     */
    public void show() {
        if (view.getParent() == null) {
            parent.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        view.removeCallbacks(dismissRunnable);
        if (duration != LENGTH_INDEFINITE) {
            view.postDelayed(dismissRunnable, duration == LENGTH_SHORT ? 1500 : duration == LENGTH_LONG ? 2750 : duration);
        }
    }

    /** make(View, CharSequence, int) */
    public static Snackbar a(View view, CharSequence text, int duration) {
        return make(view, text, duration);
    }

    /** getView() */
    public View a() {
        return view;
    }

    /** show() */
    public void b() {
        show();
    }

    /** dismiss() */
    public void c() {
        // Removes the bar at once; the library animates it out first.
        view.removeCallbacks(dismissRunnable);
        if (view.getParent() != null) {
            parent.removeView(view);
        }
    }

    /** isShown() */
    public boolean d() {
        return view.getParent() != null;
    }

    /** setActionTextColor(int) */
    public Snackbar e(int color) {
        action.setTextColor(color);
        return this;
    }

    /** setAction(CharSequence, View.OnClickListener) */
    public Snackbar a(CharSequence text, final View.OnClickListener listener) {
        // The action always becomes visible here; the library hides it when the text is empty or
        // the listener is null.
        action.setText(text);
        action.setVisibility(View.VISIBLE);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                c();
            }
        });
        return this;
    }
}
