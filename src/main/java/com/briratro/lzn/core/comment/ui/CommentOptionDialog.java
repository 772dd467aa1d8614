/*
 * A centered dialog that offers reply and copy actions on a comment. Each show rebuilds the
 * content through create, wires both text views to the ListenerHolder and sizes the window. The
 * listeners live in the holder, so they can be set before the first show and survive each rebuild.
 * The context must be an Activity, because the constructor casts it to set the owner.
 */
package com.briratro.lzn.core.comment.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.briratro.lzn.R;

public class CommentOptionDialog extends Dialog {
    private int theme;
    private TextView replyView;
    private TextView copyView;
    private Context context;

    public ListenerHolder listeners;


    public CommentOptionDialog(Context context) {
        this(context, R.style.MyDialog);
    }

    public CommentOptionDialog(Context context, int style) {
        super(context, style);
        this.theme = style;
        this.context = context;
        listeners = new ListenerHolder();
        // Throws ClassCastException if the context is not an Activity.
        setOwnerActivity((Activity) context);
    }

    public void setWindowAnimation(int resId) {
        if (getWindow() != null) {
            getWindow().setWindowAnimations(resId);
        }
    }

    public void setSize(int width, int height) {
        getWindow().setLayout(width, height);
    }

    /**
     * A fresh view is inflated on every call, so the click handlers are bound again each time show
     * runs.
     */
    public void create() {
        View view = View.inflate(context, R.layout.option_dialog_layout, null);

        replyView = (TextView) view.findViewById(R.id.comment_reply);
        copyView = (TextView) view.findViewById(R.id.comment_copy);

        replyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listeners.triggerReply();
            }
        });

        copyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listeners.triggerCopy();
            }
        });

        super.setContentView(view);
        setWindowAnimation(theme);
        // Takes 80% of the display width, so 1080 px becomes 864, although show resizes the window
        // right after this.
        double width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        setSize((int) (width * 0.8d), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void show() {
        create();
        getWindow().setGravity(Gravity.CENTER);
        // This runs after create, so the full-width layout set here replaces the 80% width.
        setSize(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        super.show();
    }

    /**
     * Holds at most one copy listener and one reply listener; add and the setters replace the
     * previous one, and the trigger methods do nothing while none is set.
     */
    public class ListenerHolder
    {
        private CopyListener copyListener;
        public void setCopyListener(CopyListener listener)
        {
            copyListener = listener;
        }
        private ReplyListener replyListener;
        public void setReplyListener(ReplyListener listener)
        {
            replyListener = listener;
        }
        public void add(CopyListener listener)
        {
            setCopyListener(listener);
        }
        public void add(ReplyListener listener)
        {
            setReplyListener(listener);
        }
        public void triggerCopy()
        {
            if (copyListener != null){
               copyListener.onCopy();
            }
        }
        public void triggerReply()
        {
            if (replyListener != null){
                replyListener.onReply();
            }
        }
    }

    public interface CopyListener
    {
        void onCopy();
    }
    public interface ReplyListener
    {
        void onReply();
    }
}
