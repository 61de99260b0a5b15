/*
 * Shows a multiple-choice quiz in a ViewPager, with one page per Quizque and four tappable
 * options. The first tap on a page records the chosen option in the Quizque, colours the correct
 * option green and a wrong pick red, and on a right answer raises QuizquesActivity's static score
 * and refreshes its score view. Since the choice is kept in the model, a page rebuilt after
 * scrolling away repaints the same colours and blocks further answers. Options are numbered 1 to
 * 4, and -1 marks an unanswered question.
 */
package fenravik.com.admin.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

import fenravik.com.admin.QuizquesActivity;
import fenravik.com.admin.R;
import fenravik.com.admin.data.Quizque;
import fenravik.com.admin.helpingclasses.functionhelper;

public class MCQAdapter extends PagerAdapter {
    ArrayList<Quizque> mList;
    Context mcontext;
    LayoutInflater mlayoutinflator;

    public MCQAdapter(ArrayList<Quizque> mList, Context mcontext) {
        this.mList = mList;
        this.mcontext = mcontext;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * The page's root view is used as its key object, so the cast expects the mcqitemlayout root
     * to be a LinearLayout.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==(LinearLayout)object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The inflater is fetched again on each page creation and stored in the field.
        mlayoutinflator=(LayoutInflater)mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView=mlayoutinflator.inflate(R.layout.mcqitemlayout,container,false);

        TextView quesview=itemView.findViewById(R.id.quesview);
        TextView moption1view=itemView.findViewById(R.id.option1view);
        TextView moption2view=itemView.findViewById(R.id.option2view);
        TextView moption3view=itemView.findViewById(R.id.option3view);
        TextView moption4view=itemView.findViewById(R.id.option4view);

        LinearLayout moption1back=itemView.findViewById(R.id.option1back);
        LinearLayout moption2back=itemView.findViewById(R.id.option2back);
        LinearLayout moption3back=itemView.findViewById(R.id.option3back);
        LinearLayout moption4back=itemView.findViewById(R.id.option4back);

        quesview.setText(mList.get(position).getQues());
        moption1view.setText(mList.get(position).getOption1());
        moption2view.setText(mList.get(position).getOption2());
        moption3view.setText(mList.get(position).getOption3());
        moption4view.setText(mList.get(position).getOption4());

        // A value of -1 means unanswered. In that case no colours are restored and the options
        // stay in their layout's default look.
        int selectedoption=mList.get(position).getSelectedoption();
        final int correct=mList.get(position).getCorrectoption();

        // Restore the colouring of an already answered question
        if(selectedoption!=-1){
            if(correct==1){
                setgreen(moption1back,moption1view);
            }
            else if(correct==2) {
                setgreen(moption2back,moption2view);
            }
            else if(correct==3) {
                setgreen(moption3back,moption3view);
            }
            else if(correct==4) {
                setgreen(moption4back,moption4view);
            }


            // Only a wrong earlier pick is painted red; a right pick stays green from the block
            // above.
            if(selectedoption!=correct){
                if(selectedoption==1){
                    setred(moption1back,moption1view);
                }
                else if(selectedoption==2) {
                    setred(moption2back,moption2view);
                }
                else if(selectedoption==3) {
                    setred(moption3back,moption3view);
                }
                else if(selectedoption==4) {
                    setred(moption4back,moption4view);
                }
            }
        }


        // The model is read again at tap time rather than captured, so after check records an
        // answer, each later tap on any option only shows the "Already answered" toast.
        moption1view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mList.get(position).getSelectedoption()==-1){
                    check(1,correct,position,moption1back,moption2back,moption3back,moption4back,moption1view,moption2view,moption3view,moption4view);
                }
                else{
                    showtoast();
                }
            }
        });
        moption2view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mList.get(position).getSelectedoption()==-1){
                    check(2,correct,position,moption1back,moption2back,moption3back,moption4back,moption1view,moption2view,moption3view,moption4view);
                }
                else{
                    showtoast();
                }
            }
        });
        moption3view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mList.get(position).getSelectedoption()==-1){
                    check(3,correct,position,moption1back,moption2back,moption3back,moption4back,moption1view,moption2view,moption3view,moption4view);
                }
                else{
                    showtoast();
                }
            }
        });
        moption4view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mList.get(position).getSelectedoption()==-1){
                    check(4,correct,position,moption1back,moption2back,moption3back,moption4back,moption1view,moption2view,moption3view,moption4view);
                }
                else{
                    showtoast();
                }
            }
        });




        // The page must be attached to the container here; returning the view alone would leave
        // the page empty.
        container.addView(itemView);
        return itemView;
    }

    /**
     * Records the pick first, then paints the correct option green. A right pick adds one to the
     * score; a wrong one is painted red and the device vibrates. For example, with correct option
     * 3 and a tap on 2, option 3 turns green, option 2 turns red and the score stays the same.
     */
    private void check(final int op, int correctoption, final int position, LinearLayout back1,LinearLayout back2,LinearLayout back3,LinearLayout back4, TextView option1view,TextView option2view,TextView option3view,TextView option4view){
        mList.get(position).setSelectedoption(op);
        if(correctoption==1){
            setgreen(back1,option1view);
        }
        else if(correctoption==2) {
            setgreen(back2,option2view);
        }
        else if(correctoption==3) {
            setgreen(back3,option3view);
        }
        else if(correctoption==4) {
            setgreen(back4,option4view);
        }

        // The score is a static field on QuizquesActivity shared across all pages, and its view is
        // updated directly.
        if(op==correctoption){
            Toast.makeText(mcontext, "Correct", Toast.LENGTH_SHORT).show();
            QuizquesActivity.score++;
            QuizquesActivity.mscoreview.setText(String.valueOf(QuizquesActivity.score));
        }
        else{
            if(op==1){
                setred(back1,option1view);
            }
            else if(op==2) {
                setred(back2,option2view);
            }
            else if(op==3) {
                setred(back3,option3view);
            }
            else if(op==4) {
                setred(back4,option4view);
            }
            functionhelper.vibrate(mcontext);
        }
    }


    private void setred(LinearLayout back,TextView view){
        back.setBackgroundResource(R.drawable.quizoptionbackred);
        view.setTextColor(Color.parseColor("#FFFFFF"));
    }

    private void setgreen(LinearLayout back,TextView view){
        back.setBackgroundResource(R.drawable.quizoptionbackgreen);
        view.setTextColor(Color.parseColor("#FFFFFF"));
    }

    /**
     * The cast matches the LinearLayout key returned by instantiateItem.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }

    private void showtoast(){
        Toast.makeText(mcontext, "Already answered", Toast.LENGTH_SHORT).show();
    }
}
