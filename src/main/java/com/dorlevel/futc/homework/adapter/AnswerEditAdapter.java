/*
 * An adapter of one EditText row per answer blank, for answers stored as one string joined with
 * "|". The saved string is split into answerresult to prefill the rows. Each edit is merged into
 * the stateets map (row position to text), and the map is joined back with "|". The result goes to
 * the cssAnswer callback together with the question index pos. When submit is 2, the rows are
 * disabled.
 */
package com.dorlevel.futc.homework.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.model.mylesson.card.HWHG;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Validate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnswerEditAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    /**
     * Current text per row position; the joined answer is rebuilt from this map after every edit.
     */
    private Map<Integer, String> stateets = new HashMap<>();
    HWHG homeworkCard;
    String answers = "";
    List<String> answerresult = new ArrayList<>();
    String studentAnswer;
    cssAnswer css;
    int pos;
    int submit;

    public AnswerEditAdapter(Context mContext, int layoutResId, @Nullable List<String> data, @Nullable String studentAnswer, HWHG homeworkCard, cssAnswer css, int pos, int submit) {

        super(layoutResId, data);
        this.mContext = mContext;
        this.css = css;
        this.pos = pos;
        this.studentAnswer = studentAnswer;
        this.submit = submit;
        if (!Validate.isEmpty(studentAnswer)) {
            // String.split drops trailing empty parts, so "A||" yields only ["A"] and rows 1 and 2
            // start without saved text.
            this.answerresult = Arrays.asList(studentAnswer.split("\\|"));
        } else {
            this.answerresult = new ArrayList<>();
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, final String item) {
        int position = helper.getLayoutPosition();
        helper.setText(R.id.tev_answernum, "" + (helper.getAdapterPosition() + 1));
        final EditText et_content = helper.getView(R.id.et_canswer);
        // The row's earlier typed text is captured before the map entry is overwritten with the
        // recycled view's text, then restored at the end of convert.
        final String typed = stateets.get(position);
        stateets.put(position, et_content.getText().toString().trim());
        // The previous row's watcher, kept in the tag, is removed before setText so that
        // prefilling does not fire it, and one view never carries several watchers.
        if (et_content.getTag() instanceof TextWatcher) {
            et_content.removeTextChangedListener((TextWatcher) et_content.getTag());
        }

        // Saved text is written only when a slot exists for this row; with submit 2, the row
        // becomes read-only.
        if (Validate.isNotEmpty(answerresult)) {
            if (answerresult.size() > helper.getAdapterPosition()) {
                et_content.setText(answerresult.get(helper.getAdapterPosition()));
            }
            if (submit == 2) {
                et_content.setEnabled(false);
            }
        }
        TextWatcher textWatcher = new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                StringBuffer sbuffer = new StringBuffer();
                // A match only shows a toast; the text is still stored below.
                if (CommonUtil.filterEmoji(s.toString().trim())) {
                    CommonUtil.showToast(mContext, CommonUtil.getStr(mContext, R.string.toast_emoji));
                }
                // When saved answers exist, every saved slot not yet held is copied in, and this
                // row's slot is replaced by the edited text.
                if (Validate.isNotEmpty(answerresult)) {
                    if (answerresult.size() > 0) {
                        for (int i = 0; i < answerresult.size(); i++) {
                            if (i == position || i == position) {
                                stateets.put(i, s.toString().trim());
                            } else if (!stateets.containsKey(i)) {
                                stateets.put(i, answerresult.get(i));
                            }
                        }
                        stateets.put(position, s.toString().trim());
                    } else {
                        stateets.put(position, s.toString().trim());
                    }
                } else {
                    stateets.put(position, s.toString().trim());
                }
                // join all answers with "|"
                for (int i = 0; i < stateets.size(); i++) {
                    sbuffer.append(stateets.get(i) + "|");
                }
                // This drops the trailing "|", so "A||C|" becomes "A||C"; an empty buffer gives
                // "".
                final String RPpatter = sbuffer.toString().length() != 0 ? sbuffer.toString().substring(0, sbuffer.toString().length() - 1) : "";
                if (css != null) {
                    studentAnswer = RPpatter;
                    css.getAnswer(pos, RPpatter);
                }

            }
        };

        et_content.addTextChangedListener(textWatcher);
        et_content.setTag(textWatcher);
        // The map entry is restored to the typed text, otherwise to the saved slot, otherwise to
        // "".
        stateets.put(helper.getAdapterPosition(), typed != null ? typed : (answerresult.size() > helper.getAdapterPosition() ? answerresult.get(helper.getAdapterPosition()) : ""));

    }


    /**
     * New saved answers replace the old ones; clearing the map makes every row refill from them on
     * rebind.
     */
    public void setStuAnswer(String answers) {
        answerresult = Arrays.asList(answers.split("\\|"));
        stateets.clear();
        notifyDataSetChanged();

    }

    public interface cssAnswer {
        void getAnswer(int p, String answer);
    }
}
