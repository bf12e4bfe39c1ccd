/*
 * Builds one ViewPager page per Question and records built pages by position so their state can be
 * redrawn later. Each control writes into its Question (markAnswer, editTextAnswer or setState)
 * and then calls bind, which redraws grading, locking, the review mark and the action button from
 * the Question's state and the submitting flag. refresh reruns bind on every built page; it runs
 * when Submit is pressed or cancelled and, through the static onPageChanged, on the most recently
 * constructed adapter. Submit calls onSubmit once until onSubmitCancelled; Next calls
 * onNextQuestion with the page's position.
 */
package com.valmerix.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.valmerix.class7.R;
import com.valmerix.datamodels.Question;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Pages of the test screen, one per question of the shared list: the question, its choices
 * (single or multiple) or a typed answer, "mark for review" (one-time tests), the grade once a
 * practise answer is graded, an optional calculator, and a Next button, or Submit on the last
 * page. Answers and marks are written straight into the Question; the screen saves and grades
 * them when the question is left.
 */
public class QuestionPagerAdapter extends PagerAdapter {
    /**
     * The adapter most recently constructed, reached by the static onPageChanged; being weak, it
     * does not by itself keep an old adapter and its pages alive.
     */
    private static WeakReference<QuestionPagerAdapter> shown = new WeakReference<>(null);

    private final Context context;
    private final ArrayList<Question> questions;
    private final boolean isPractise;
    /**
     * Built pages by position: filled in instantiateItem, emptied in destroyItem, and walked by
     * refresh.
     */
    private final SparseArray<View> pages = new SparseArray<>();
    private OnQuestionActionListener listener;
    /**
     * submitting blocks a second Submit and disables every built page's action button until
     * onSubmitCancelled clears it.
     */
    private boolean calculatorEnabled, submitting;

    public interface OnQuestionActionListener {
        void onNextQuestion(int currentPage);

        void onSubmit();
    }

    /**
     * @param testId the quiz or topic id of the questions, and isModernWebView whether a current
     *               WebView is installed: the pages show their HTML in TextViews, which need
     *               neither
     */
    public QuestionPagerAdapter(Context context, ArrayList<Question> questions, boolean isPractise, String testId, boolean isModernWebView) {
        this.context = context;
        this.questions = questions;
        this.isPractise = isPractise;
        // Each new adapter replaces the one that onPageChanged refreshes.
        shown = new WeakReference<>(this);
    }

    public void setOnQuestionActionListener(OnQuestionActionListener listener) {
        this.listener = listener;
    }

    public void setCalculatorEnabled(boolean enabled) {
        calculatorEnabled = enabled;
    }

    /** The submit confirmation was left: Submit can be pressed again. */
    public void onSubmitCancelled() {
        submitting = false;
        refresh();
    }

    /** Another page came up: pages already built show the states (grades, marks) set since. */
    public static void onPageChanged() {
        // Does nothing if no adapter was built yet or the last one has been collected.
        QuestionPagerAdapter adapter = shown.get();
        if (adapter != null)
            adapter.refresh();
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** Every page is rebuilt on notifyDataSetChanged, as the list may hold new questions. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final Question question = questions.get(position);
        final View page = LayoutInflater.from(context).inflate(R.layout.item_question_page, container, false);

        // Example: position 0 in a list of 10 with section "Maths" reads "Question 1 of 10 ·
        // Maths".
        String number = String.format(Locale.ENGLISH, "Question %d of %d", position + 1, questions.size());
        if (!TextUtils.isEmpty(question.getSection()))
            number += " · " + question.getSection();
        ((TextView) page.findViewById(R.id.tvQuestionNumber)).setText(number);
        ((TextView) page.findViewById(R.id.tvQuestion)).setText(HtmlCompat.fromHtml(
                question.getQuestion() == null ? "" : question.getQuestion(), HtmlCompat.FROM_HTML_MODE_LEGACY));

        ArrayList<String> options = question.getOptions();
        // Answer type 1 draws radio buttons, 2 checkboxes, and any other value a text field whose
        // keyboard depends on types 3 and 4.
        if (question.getAnswerType() == 1) {
            RadioGroup group = page.findViewById(R.id.rgOptions);
            group.setVisibility(View.VISIBLE);
            for (int i = 0; i < options.size(); i++) {
                RadioButton button = new RadioButton(context);
                button.setId(View.generateViewId());
                // The tag holds the option's letter key, which is what gets stored as the answer.
                button.setTag(key(i));
                button.setText(key(i) + ". " + options.get(i));
                group.addView(button);
                // Matched case-insensitively against the saved answer, so a saved "b" checks B;
                // this runs before the group's listener is set, so restoring does not call
                // markAnswer.
                button.setChecked(key(i).equalsIgnoreCase(question.getAnswerString()));
            }
            group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    View checked = group.findViewById(checkedId);
                    // A null view, when nothing is checked, stores an empty answer.
                    question.markAnswer(checked == null ? "" : (String) checked.getTag());
                    // Redraws this page from the Question right after the answer is stored.
                    bind(page, question);
                }
            });
        } else if (question.getAnswerType() == 2) {
            final LinearLayout choices = page.findViewById(R.id.llChoices);
            choices.setVisibility(View.VISIBLE);
            // Wrapping the saved keys in commas lets each box test for a whole key: a saved "a,c"
            // becomes ",A,C,", so A and C start checked. getAnswerString must not be null here.
            String given = "," + question.getAnswerString().toUpperCase(Locale.ENGLISH) + ",";
            for (int i = 0; i < options.size(); i++) {
                CheckBox box = new CheckBox(context);
                box.setTag(key(i));
                box.setText(key(i) + ". " + options.get(i));
                // Checked before its listener is attached, so restoring the saved answer does not
                // write it back.
                box.setChecked(given.contains("," + key(i) + ","));
                box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                        // Rebuilds the answer from every box in option order, not click order:
                        // ticking C then A stores "A,C", and unticking all stores "".
                        StringBuilder keys = new StringBuilder();
                        for (int j = 0; j < choices.getChildCount(); j++) {
                            CheckBox child = (CheckBox) choices.getChildAt(j);
                            if (child.isChecked())
                                keys.append(keys.length() == 0 ? "" : ",").append(child.getTag());
                        }
                        question.markAnswer(keys.toString());
                        bind(page, question);
                    }
                });
                choices.addView(box);
            }
        } else {
            EditText answerText = page.findViewById(R.id.etAnswer);
            answerText.setVisibility(View.VISIBLE);
            // Type 3 gets a signed integer keyboard, type 4 signed decimals, anything else plain
            // text.
            answerText.setInputType(question.getAnswerType() == 3 ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                    : question.getAnswerType() == 4 ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL
                    : InputType.TYPE_CLASS_TEXT);
            // Filled before the watcher is added, so restoring the saved text does not call
            // editTextAnswer.
            answerText.setText(question.getAnswerString());
            answerText.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    // Runs on every edit, so the Question always holds the field's current text.
                    question.editTextAnswer(s.toString());
                    bind(page, question);
                }
            });
        }

        page.findViewById(R.id.tvMark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marked states are 999 and 9999; a tap toggles the mark and picks the state by
                // whether an answer exists. Example: answered and unmarked goes to 999, and
                // tapping again goes to 99; unanswered goes to 9999, then 9.
                boolean answered = !question.getAnswerString().isEmpty();
                if (question.getState() == 999 || question.getState() == 9999)
                    question.setState(answered ? 99 : 9);
                else
                    question.setState(answered ? 999 : 9999);
                bind(page, question);
            }
        });

        // Decided once, when the page is built; setCalculatorEnabled does not change pages already
        // built.
        page.findViewById(R.id.tvCalculator).setVisibility(calculatorEnabled ? View.VISIBLE : View.GONE);
        page.findViewById(R.id.tvCalculator).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View panel = page.findViewById(R.id.llCalculator);
                panel.setVisibility(panel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        final TextView calcResult = page.findViewById(R.id.tvCalcResult);
        ((EditText) page.findViewById(R.id.etExpression)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Recomputes on every edit; an incomplete or unreadable expression shows an empty
                // result.
                calcResult.setText(calculate(s.toString()));
            }
        });

        TextView action = page.findViewById(R.id.tvPageAction);
        // Only the last page's button is Submit; captured as final for the click listener below.
        final boolean last = position == questions.size() - 1;
        action.setText(last ? R.string.test_submit : R.string.test_next);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener the button does nothing.
                if (listener == null)
                    return;
                if (!last) {
                    listener.onNextQuestion(position);
                } else if (!submitting) {
                    // Set and redrawn before onSubmit, so every built page's button is already
                    // disabled when the listener runs; further taps on Submit are ignored until
                    // onSubmitCancelled.
                    submitting = true;
                    refresh();
                    listener.onSubmit();
                }
            }
        });

        page.setTag(position);
        // Draws the state before the page is shown, so a graded practise answer comes up locked.
        bind(page, question);
        pages.put(position, page);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Removes the entry only if it is still this view, so a page built again for the same
        // position is not dropped from the map.
        if (pages.get(position) == object)
            pages.remove(position);
    }

    private void refresh() {
        for (int i = 0; i < pages.size(); i++) {
            int position = pages.keyAt(i);
            // Skips entries past the end of the list, in case the list has shrunk since they were
            // built.
            if (position < questions.size())
                bind(pages.valueAt(i), questions.get(position));
            // Every open calculator panel is closed on each refresh.
            pages.valueAt(i).findViewById(R.id.llCalculator).setVisibility(View.GONE);
        }
    }

    /** Shows the question's state: the grade and a locked answer once graded, or its mark. */
    private void bind(View page, Question question) {
        // Grading shows only in practise mode, for states 5 and 55: 5 shows the correct text in
        // green with the score, and 55 the incorrect text in red with getAnswer and the score.
        boolean graded = isPractise && (question.getState() == 5 || question.getState() == 55);
        TextView feedback = page.findViewById(R.id.tvFeedback);
        feedback.setVisibility(graded ? View.VISIBLE : View.GONE);
        if (graded) {
            feedback.setText(question.getState() == 5
                    ? context.getString(R.string.test_answer_correct, formatScore(question.getScore()))
                    : context.getString(R.string.test_answer_incorrect, question.getAnswer(), formatScore(question.getScore())));
            feedback.setTextColor(context.getResources().getColor(question.getState() == 5 ? R.color.green : R.color.incorrect_red));
        }
        // Once graded, all three input kinds are disabled; only one is visible, but setting all
        // three needs no check of the answer type.
        setEnabled(page.findViewById(R.id.rgOptions), !graded);
        setEnabled(page.findViewById(R.id.llChoices), !graded);
        page.findViewById(R.id.etAnswer).setEnabled(!graded);

        TextView mark = page.findViewById(R.id.tvMark);
        mark.setVisibility(isPractise ? View.GONE : View.VISIBLE);
        // The label follows the same marked states, 999 and 9999, that the mark button toggles.
        mark.setText(question.getState() == 999 || question.getState() == 9999 ? R.string.test_marked : R.string.test_mark_for_review);
        // While submitting, every built page's action button is disabled, Next as well as Submit.
        page.findViewById(R.id.tvPageAction).setEnabled(!submitting);
    }

    /**
     * Disables the view and its direct children only; deeper descendants keep their state.
     */
    private static void setEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                ((ViewGroup) view).getChildAt(i).setEnabled(enabled);
    }

    /**
     * Turns an option index into its letter: 0 gives "A", 2 gives "C".
     */
    private static String key(int index) {
        return String.valueOf((char) ('A' + index));
    }

    private static String formatScore(double score) {
        // Whole numbers lose their decimal part: 3.0 gives "3", while 2.5 gives "2.5".
        return score == Math.rint(score) ? String.valueOf((long) score) : String.valueOf(score);
    }

    /**
     * The calculator: numbers with + - * / (multiply and divide first), e.g. "2+3*4" gives "14".
     * An incomplete expression gives "".
     */
    static String calculate(String expression) {
        // Splits around each operator and keeps it as its own token, so "2+3*4" gives 2, +, 3, *,
        // 4. A complete expression alternates number and operator and so has an odd count; "2+"
        // gives two tokens and returns at once.
        String[] tokens = expression.replace(" ", "").split("(?<=[-+*/])|(?=[-+*/])");
        if (tokens.length % 2 == 0)
            return "";
        try {
            // term holds the running product or quotient; sum holds the finished terms, each added
            // or subtracted according to the operator kept in addOp.
            double sum = 0, term = Double.parseDouble(tokens[0]);
            String addOp = "+";
            for (int i = 1; i + 1 < tokens.length; i += 2) {
                String op = tokens[i];
                double value = Double.parseDouble(tokens[i + 1]);
                if (op.equals("*")) {
                    term *= value;
                } else if (op.equals("/")) {
                    term /= value;
                } else {
                    // A + or - closes the current term. Trace of "10-4/2": term starts at 10; the
                    // - adds 10 to sum and starts term 4 with addOp "-"; the / makes term 2; the
                    // end gives 10 - 2 = 8.
                    sum += addOp.equals("+") ? term : -term;
                    addOp = op;
                    term = value;
                }
            }
            return formatScore(sum + (addOp.equals("+") ? term : -term));
        } catch (RuntimeException e) {
            return "";
        }
    }
}
