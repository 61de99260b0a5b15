/*
 * Pages through true/false quiz questions in a ViewPager. It reuses the four-option quiz layout
 * with options 3 and 4 hidden, and labels options 1 and 2 True and False. Each Quizque stores the
 * chosen option, where -1 means unanswered. The first tap records the choice, colours the correct
 * option green and a wrong pick red, and updates QuizquesActivity's static score and score view;
 * later taps only show "Already answered". Because pages are destroyed and re-created while
 * swiping, instantiateItem repaints the colours from the stored answer.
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

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

import fenravik.com.admin.QuizquesActivity;
import fenravik.com.admin.R;
import fenravik.com.admin.data.Quizque;
import fenravik.com.admin.helpingclasses.functionhelper;

public class TrueFalseAdapter extends PagerAdapter {
    ArrayList<Quizque> mList;
    Context mcontext;
    /**
     * Fetched again from the system service on every instantiateItem call.
     */
    LayoutInflater mlayoutinflator;

    public TrueFalseAdapter(ArrayList<Quizque> list, Context context){
        mList = list;
        mcontext = context;

    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as its key, so a view matches its object
        // only by identity.
        return view == (LinearLayout) object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {

        mlayoutinflator = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mlayoutinflator.inflate(R.layout.mcqitemlayout, container, false);
        TextView mquesview = view.findViewById(R.id.quesview);

        TextView moption1view = view.findViewById(R.id.option1view);
        TextView moption2view = view.findViewById(R.id.option2view);

        LinearLayout mlayout1 = view.findViewById(R.id.option1back);
        LinearLayout mlayout2 = view.findViewById(R.id.option2back);
        LinearLayout mlayout3 = view.findViewById(R.id.option3back);
        LinearLayout mlayout4 = view.findViewById(R.id.option4back);

        //hide options 3 and 4
        mlayout3.setVisibility(View.GONE);
        mlayout4.setVisibility(View.GONE);


        mquesview.setText(mList.get(position).getQues());
        moption1view.setText("True");
        moption2view.setText("False");

        // correctoption is read once per page build, and the listeners below pass this copy to
        // check.
        final int selectedoption = mList.get(position).getSelectedoption();
        final int correctoption = mList.get(position).getCorrectoption();
        // Restores colours for an already answered question. For example, correct 1 and selected 2
        // paint True green and False red, while a correct pick shows only the green option.
        if (selectedoption != -1) {
            if(correctoption == 1){
                setgreen(mlayout1, moption1view);
            }
            else if(correctoption == 2){
                setgreen(mlayout2, moption2view);

            }
            if(selectedoption != correctoption) {
                if (selectedoption == 1) {
                    setred(mlayout1, moption1view);

                } else if (selectedoption == 2) {
                    setred(mlayout2, moption2view);

                }
            }
        }





        moption1view.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored answer is checked at tap time, not the value read when the page was
                // built, so a second tap on the same page is refused.
                if(mList.get(position).getSelectedoption() == -1)
                check(1, correctoption, position, mlayout1, mlayout2, moption1view, moption2view);
                else{
                    showtoast();
                }
            }
        });

        moption2view.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mList.get(position).getSelectedoption() == -1)
                check(2, correctoption, position, mlayout1, mlayout2, moption1view, moption2view);
                else{
                    showtoast();
                }
            }
        });
        // The page is added to the container before it is returned; destroyItem later removes this
        // same view.
        container.addView(view);
        return view;

    }

    /**
     * Stores the pick first, so any later tap on this question finds it answered. Example: with
     * correct option 2, tapping True (1) turns False green and True red, vibrates, and leaves the
     * score unchanged. Tapping False instead adds 1 to the score and shows it.
     */
    private void check(int selectedoption, int correctoption, int position,LinearLayout mlayout1, LinearLayout mlayout2,  TextView moption1view,  TextView moption2view){
        mList.get(position).setSelectedoption(selectedoption);

        if(correctoption == 1){
            setgreen(mlayout1, moption1view);

        }
        else if(correctoption == 2){
            setgreen(mlayout2, moption2view);
        }

        if(selectedoption == correctoption){
            //Correct
            Toast.makeText(mcontext, "Correct", Toast.LENGTH_SHORT).show();
            // The score lives in a static field of QuizquesActivity, and its view text is
            // refreshed right after the increment.
            QuizquesActivity.score ++;
            QuizquesActivity.mscoreview.setText(String.valueOf(QuizquesActivity.score));
        }
        else{
            //Wrong
            if(selectedoption == 1){
                setred(mlayout1, moption1view);

            }
            else if(selectedoption == 2){
                setred(mlayout2, moption2view);

            }
            functionhelper.vibrate(mcontext);

        }



    }

    /**
     * Both colour helpers swap the option's background drawable and set its text to white.
     */
    private void setred(LinearLayout layout, TextView textview){
        layout.setBackgroundResource(R.drawable.quizoptionbackred);
        textview.setTextColor(Color.parseColor("#FFFFFF"));

    }
    private void setgreen(LinearLayout layout, TextView textview){
        layout.setBackgroundResource(R.drawable.quizoptionbackgreen);
        textview.setTextColor(Color.parseColor("#FFFFFF"));

    }
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

        // Removes the view that instantiateItem added and returned as this page's key.
        container.removeView((LinearLayout) object);

    }

    private void showtoast(){
        Toast.makeText(mcontext, "Already answered", Toast.LENGTH_SHORT).show();

    }
}
