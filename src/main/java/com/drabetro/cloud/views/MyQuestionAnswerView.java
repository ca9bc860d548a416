/*
 * Lays out one consultation reply as four stacked text lines: department, content, time and
 * rating. The rating line is hidden when no rating is given.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.cmstopcloud.librarys.utils.StringUtils;
import com.drabetro.cloud.entities.ConsultDetailEntity;
import com.suzhou.release.R;

/**
 * One reply to a consultation: the answering department, the text, the time and the rating.
 */
public class MyQuestionAnswerView extends LinearLayout {
    private TextView departmentText;
    private TextView contentText;
    private TextView timeText;
    private TextView rateText;

    public MyQuestionAnswerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setPadding(20, 16, 20, 16);
        departmentText = addText(getResources().getColor(R.color.color_2589ff));
        contentText = addText(Color.BLACK);
        timeText = addText(getResources().getColor(R.color.color_999999));
        rateText = addText(getResources().getColor(R.color.color_999999));
    }

    /**
     * Appends a new coloured line. The constructor's call order is therefore the top-to-bottom
     * order of the lines.
     */
    private TextView addText(int color) {
        TextView text = new TextView(getContext());
        text.setTextColor(color);
        addView(text);
        return text;
    }

    public void setData(ConsultDetailEntity entity, ConsultDetailEntity.ConsultReply reply, String rate1, String contentId, String memberId) {
        // A reply with no group shows an empty department line instead of failing.
        departmentText.setText(reply.getGroup() == null ? "" : reply.getGroup().getGroupname());
        contentText.setText(reply.getContent());
        timeText.setText(reply.getCreated());
        // When StringUtils reports rate1 as empty, the rating line is hidden. Its text is set in
        // either case.
        rateText.setVisibility(StringUtils.isEmpty(rate1) ? GONE : VISIBLE);
        rateText.setText(getContext().getString(R.string.views_rating, rate1));
    }
}
