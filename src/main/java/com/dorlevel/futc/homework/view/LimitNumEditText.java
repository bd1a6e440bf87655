/*
 * An EditText that can cap its length and tell a listener how many characters remain as the user
 * types. The limit comes from a styled attribute in the constructors, or from setMaxLength later,
 * and either way setInputFilter rebuilds the length filter and, on its first call only, adds one
 * counting watcher. Every watcher passed to addTextChangedListener is wrapped, and each wrapper
 * reports the remaining count before forwarding the event.
 */
package com.dorlevel.futc.homework.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.telephony.gsm.SmsMessage;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dorlevel.futc.homework.R;

public class LimitNumEditText extends EditText {
    /**
     * Length limit: -1 when the attribute is absent, and any negative value means no filter and no
     * count reports.
     */
    private int mMaxLength;

    private OnTextCountChangeListener mTextCountChangeListener;

    /**
     * Keeps later setMaxLength calls from stacking extra counting watchers.
     */
    private boolean mCountWatcherAdded;

    public LimitNumEditText(Context context) {
        this(context, null);
    }

    public LimitNumEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LimitNumEditText);
        // The one-argument constructor passes null attrs, so the default of -1 applies there.
        mMaxLength = typedArray.getInt(0, -1);

        typedArray.recycle();

        setInputFilter();
    }

    public LimitNumEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LimitNumEditText, defStyleAttr, 0);
        mMaxLength = typedArray.getInt(0, -1);

        typedArray.recycle();

        setInputFilter();
    }

    private void setInputFilter() {
        if (mMaxLength >= 0) {
            // Setting a new filter array replaces any filters set before, not just an earlier
            // limit.
            setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxLength)});
        } else {
            setFilters(new InputFilter[0]);
        }
        // Passing null installs only the wrapper that reports the remaining count, once.
        if (!mCountWatcherAdded) {
            mCountWatcherAdded = true;
            addTextChangedListener(null);
        }
    }

    //设置最大字数
    public void setMaxLength(int maxLength) {
        mMaxLength = maxLength;
        setInputFilter();
    }

    //获得最大字数
    public int getLimitLength() {
        return mMaxLength;
    }

    @Override
    public void addTextChangedListener(final TextWatcher watcher) {
        super.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
                if (watcher != null) {
                    watcher.beforeTextChanged(charSequence, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Remaining count is the limit minus the second element of the SMS length result,
                // the code units used; for example, a limit of 10 and text of 4 units reports 6.
                int len[] = SmsMessage.calculateLength(s, false);
                int length = len[1];
                //兼容中文
                if (mMaxLength >= 0 && mTextCountChangeListener != null) {
                    mTextCountChangeListener.onTextCountChange(mMaxLength - length);
                }
                if (watcher != null) {
                    watcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (watcher != null) {
                    watcher.afterTextChanged(editable);
                }
            }
        });
    }

    /**
     * Read on every text change, so it can be set before or after the counting watcher is added.
     */
    public void setOnTextCountChangeListener(final OnTextCountChangeListener mTextCountChangeListener) {
        this.mTextCountChangeListener = mTextCountChangeListener;
    }

    public interface OnTextCountChangeListener {
        void onTextCountChange(int i);
    }
}
