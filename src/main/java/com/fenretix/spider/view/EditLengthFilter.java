/*
 * An InputFilter that caps the field at mMax characters and shows a toast when input arrives with
 * no room left. The toast text is chosen from mMax, and from whether the context is
 * PerfectInfoThreeActivity.
 */
package com.fenretix.spider.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

import com.fenretix.spider.R;
import com.fenretix.spider.person.PerfectInfoThreeActivity;
import com.fenretix.spider.tools.UIUtils;

public class EditLengthFilter implements InputFilter {
    private final int mMax;
    private Context context;

    public EditLengthFilter(int max,Context context) {
        mMax = max;
        this.context = context;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // keep is the room left once the replaced range is removed. Example: with mMax 10, an
        // 8-character dest and nothing selected, keep is 2, so typing "abc" is trimmed to "ab".
        int keep = mMax - (dest.length() - (dend - dstart));

        // With no room left the whole insertion is rejected. A max of 10 shows a different message
        // in PerfectInfoThreeActivity, and max values not listed show no toast.
        if (keep <= 0) {
            if (context instanceof PerfectInfoThreeActivity && mMax ==10){
                UIUtils.showToastSafe(R.string.good_at_most);
            }else if (mMax==10){
                UIUtils.showToastSafe(R.string.name_length_tips);
            }else if(mMax==40){
                UIUtils.showToastSafe(R.string.most_text_num);
            }else if(mMax==11){
                UIUtils.showToastSafe(R.string.phone_eleven_tips);
            }else if(mMax==18){
                UIUtils.showToastSafe(R.string.id_card_most_num);
            }else if(mMax==12){
                UIUtils.showToastSafe(R.string.please_input_nickname_tips);
            }else if(mMax==8){
                UIUtils.showToastSafe(R.string.self_label_num_most);
            }else if(mMax==30){
                UIUtils.showToastSafe(R.string.slogan_most_num_tips);
            }
            return "";
        } else if (keep >= end - start) {
            return null; // keep original
        } else {
            keep += start;
            // If the cut would land after a high surrogate, that character is dropped too so a
            // surrogate pair is never split; if nothing is left, an empty string rejects the
            // input.
            if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                --keep;
                if (keep == start) {
                    return "";
                }
            }

            return source.subSequence(start, keep);
        }
    }

    public int getMax() {
        return mMax;
    }
}
