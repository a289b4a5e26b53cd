/*
 * Binds one answer option to a RecyclerView row. fillViewHolder shows the option's text and keeps
 * its linked OptionValue, and a tap on the row passes that value to the listener given at
 * construction. The isEnabled flag gates taps right away, but it only reaches the text view's
 * enabled state on the next fillViewHolder call.
 */
package com.valtebex.mervyn.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valtebex.mervyn.database_questions.AnswerOption;
import com.valtebex.mervyn.database_questions.IAnswerOptionViewHolderClicks;
import com.valtebex.mervyn.database_questions.OptionValue;
import com.valtebex.mervyn.doualaplacesquizz.R;

public class AnswerOptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    IAnswerOptionViewHolderClicks mListener;
    TextView answer_value;
    OptionValue optionLinked;
    boolean isEnabled=true;

    public AnswerOptionViewHolder(View itemView, IAnswerOptionViewHolderClicks mListener) {
        super(itemView);
        this.mListener=mListener;
        answer_value=itemView.findViewById(R.id.answer_value);
        // The listener is on the whole row view, so a tap anywhere in the row counts, not just a
        // tap on the text.
        itemView.setOnClickListener(this);
    }

    public void fillViewHolder(AnswerOption item)
    {
        this.answer_value.setText(item.getValue());
        optionLinked =item.getOption();
        answer_value.setEnabled(isEnabled);
    }

    @Override
    public void onClick(View v) {
        if (isEnabled)
            mListener.updateUIwithAnswerOptionSelected(optionLinked);
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }
}
