/*
 * Pages through a list of photos and videos in a ViewPager, with one inflated slide for each
 * position. Photo slides load their URL into a zoomable PhotoView. Video slides load a thumbnail
 * built from the extracted video id and show a play button that opens VideoPlayActivity with that
 * id. Each slide's root view is itself the page key, which is how isViewFromObject and destroyItem
 * find it again.
 */
package fenravik.com.admin.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.ArrayList;

import fenravik.com.admin.R;
import fenravik.com.admin.VideoPlayActivity;
import fenravik.com.admin.data.Photo;
import fenravik.com.admin.helpingclasses.functionhelper;

public class SlideShowAdapter extends PagerAdapter {
    ArrayList<Photo> mList;
    Context mcontext;
    LayoutInflater mlayoutinflator;
    public SlideShowAdapter(ArrayList<Photo> mlist, Context context) {
        this.mList = mlist;
        this.mcontext = context;
    }
    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated view as the key, so an identity check is enough.
        // The cast means the slide layout's root must be a RelativeLayout.
        return view == (RelativeLayout) object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
            mlayoutinflator = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = mlayoutinflator.inflate(R.layout.slideshowslidelayout, container, false);
            PhotoView mphotoview = v.findViewById(R.id.slideimageview);
            ImageView mvideoplaybtn = v.findViewById(R.id.slidevideoplaybtn);
        mvideoplaybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    Intent gotovideoplay  = new Intent(mcontext, VideoPlayActivity.class);
                    // The URL goes through checkyoutubeurl and is then split on the regex h?v=,
                    // which matches v= with an optional h before it. Element 1 is the text after
                    // the first match, used as the video id. A URL with no match gives a
                    // one-element array, and this indexing throws.
                    gotovideoplay.putExtra("videoid",functionhelper.checkyoutubeurl(mList.get(position).getUrl()).split("h?v=")[1]);
                    gotovideoplay.putExtra("activityname","");
                    mcontext.startActivity(gotovideoplay);
            }
        });
            // The type v marks a video, and any other value is shown as a photo.
            if(mList.get(position).getType().equals("v")){ // video
                mvideoplaybtn.setVisibility(View.VISIBLE);
                String videoId = (functionhelper.checkyoutubeurl(mList.get(position).getUrl()).split("h?v="))[1];
                String poster = "https://img.youtube.com/vi/"+videoId+"/mqdefault.jpg";
                Glide.with(mcontext).asBitmap().load(poster).into(mphotoview);

            }else {
                Glide.with(mcontext).asBitmap().load(mList.get(position).getUrl()).into(mphotoview);
                mvideoplaybtn.setVisibility(View.GONE);
            }
            container.addView(v);
            return  v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }

}
