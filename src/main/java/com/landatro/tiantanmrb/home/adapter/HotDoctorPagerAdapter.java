package com.landatro.tiantanmrb.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.R;
import com.landatro.tiantanmrb.home.vo.HotDoctor;
import com.landatro.tiantanmrb.rn.MyReactNativeActivity;
import com.bumptech.glide.Glide;
import com.zhuxing.frame.utils.SharedPreferencesUtils;
import com.zhuxing.frame.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门医生轮播Adapter，每页显示两位医生
 */
public class HotDoctorPagerAdapter extends PagerAdapter {

    private Context context;
    private List<HotDoctor> doctors;

    /**
     * 点击接口
     */
    private DoctorPagerClickListener clickListener;
    private final LayoutInflater inflater;

    private List<List<HotDoctor>> doctorPages;


    /**
     * Groups the doctors into pages of two, in list order: 5 doctors give [0,1], [2,3], [4]. The
     * pages are built once here, so later changes to adList never show up. adList must not be
     * null.
     */
    public HotDoctorPagerAdapter(Context context, List<HotDoctor> adList) {
        this.context = context;
        this.doctors = adList;
        inflater = LayoutInflater.from(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        doctorPages = new ArrayList<>();
        // i is advanced inside the body, by one or two per pass, so each doctor lands on exactly
        // one page.
        for (int i = 0; i < adList.size(); ) {
            List<HotDoctor> tempList = new ArrayList<>();
            //将医生数据两个一组添加到集合里
            tempList.add(adList.get(i));
            i++;
            if (i < adList.size()) {
                tempList.add(adList.get(i));
                i++;
            }
            if (tempList != null && tempList.size() > 0)
                doctorPages.add(tempList);
        }
    }


    /**
     * Return the number of views available.
     */
    @Override
    public int getCount() {
        return doctorPages == null ? 0 : doctorPages.size();
    }

    /**
     * Create the page for the given position.  The adapter is responsible
     * for adding the view to the container given here, although it only
     * must ensure this is done by the time it returns from
     * {@link #finishUpdate(ViewGroup)}.
     *
     * @param container The containing View in which the page will be shown.
     * @param position  The page position to be instantiated.
     * @return Returns an Object representing the new page.  This does not
     * need to be a View, but can be some other container of the page.
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        List<HotDoctor> list = null;
        View view = null;
        // With no pages nothing is inflated or added, and null is returned as the page key.
        if (doctorPages != null && doctorPages.size() > 0) {
            list = doctorPages.get(position);
            view = inflater.inflate(R.layout.item_hot_doctor, null);
            LinearLayout line_item = (LinearLayout) view.findViewById(R.id.line_item);
            LinearLayout line_item2 = (LinearLayout) view.findViewById(R.id.line_item2);

            CircleImageView circleImageView = (CircleImageView) view.findViewById(R.id.circleImageView);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            TextView tv_zhichen = (TextView) view.findViewById(R.id.tv_zhichen);
            TextView tv_dept = (TextView) view.findViewById(R.id.tv_dept);

            CircleImageView circleImageView2 = (CircleImageView) view.findViewById(R.id.circleImageView2);
            TextView tv_name2 = (TextView) view.findViewById(R.id.tv_name2);
            TextView tv_zhichen2 = (TextView) view.findViewById(R.id.tv_zhichen2);
            TextView tv_dept2 = (TextView) view.findViewById(R.id.tv_dept2);

            // Each page fills slot one from list.get(0) and slot two only when a second doctor
            // exists. On a one-doctor last page, slot two keeps whatever the layout shows by
            // default.
            if (list != null && list.size() > 0) {
                if (list.get(0) != null) {
                    HotDoctor hotDoctor = list.get(0);
                    // An empty or null head icon URL falls back to the bundled doctor image
                    // instead of a Glide load.
                    if (!TextUtils.isEmpty(hotDoctor.getHeadIcon())) {
                        Glide.with(context).load(hotDoctor.getHeadIcon()).into(circleImageView);
                    } else {
                        circleImageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.doctor));
                    }

                    tv_name.setText(hotDoctor.getRealName());
                    tv_zhichen.setText(hotDoctor.getUserTitle());
                    tv_dept.setText(hotDoctor.getDeptName());
                }
                if (list.size() > 1 && list.get(1) != null) {
                    HotDoctor hotDoctor = list.get(1);
                    if (!TextUtils.isEmpty(hotDoctor.getHeadIcon())) {
                        Glide.with(context).load(hotDoctor.getHeadIcon()).into(circleImageView2);
                    } else {
                        circleImageView2.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.doctor));
                    }

                    tv_name2.setText(hotDoctor.getRealName());
                    tv_zhichen2.setText(hotDoctor.getUserTitle());
                    tv_dept2.setText(hotDoctor.getDeptName());
                }
            }

            // The listeners hold only the page position and read doctorPages when clicked, so the
            // click follows the pages built in the constructor.
            line_item.setOnClickListener(new FirstDoctorClickListener(position));
            line_item2.setOnClickListener(new SecondDoctorClickListener(position));
            /**
             * 添加到容器中
             */
            container.addView(view);
        }
        return view;
    }

    /**
     * 屏幕宽度
     */
    private int screenWidth;
    private int currentPage;

    /**
     * 点击第一位医生
     */
    private class FirstDoctorClickListener implements View.OnClickListener {
        private int position;

        public FirstDoctorClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            SharedPreferencesUtils.put(MainApplication.getAppContext(), "RNModuleEnter", "ConsultAgain");
            SharedPreferencesUtils.put(MainApplication.getAppContext(), "consult_again_doctorUserID_to_rn", doctorPages.get(position).get(0).getDoctorUserId());//user_id
            Intent intent = new Intent(context, MyReactNativeActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * 点击第二位医生
     */
    private class SecondDoctorClickListener implements View.OnClickListener {
        private int position;
        public SecondDoctorClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The second slot is clickable even on a one-doctor page. The size check below turns
            // such a click into a no-op instead of an IndexOutOfBoundsException.
            List<HotDoctor> page = doctorPages.get(position);
            // 最后一页可能只有一位医生
            if (page.size() < 2) {
                return;
            }
            SharedPreferencesUtils.put(MainApplication.getAppContext(), "RNModuleEnter", "ConsultAgain");
            SharedPreferencesUtils.put(MainApplication.getAppContext(), "consult_again_doctorUserID_to_rn", page.get(1).getDoctorUserId());//user_id
            Intent intent = new Intent(context, MyReactNativeActivity.class);
            context.startActivity(intent);
        }
    }


    /**
     * Determines whether a page View is associated with a specific key object
     * as returned by {@link #instantiateItem(ViewGroup, int)}. This method is
     * required for a PagerAdapter to function properly.
     *
     * @param view   Page View to check for association with <code>object</code>
     * @param object Object to check for association with <code>view</code>
     * @return true if <code>view</code> is associated with the key object <code>object</code>
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the inflated View itself, as returned by instantiateItem.
        return view == object;
    }

    /**
     * Remove a page for the given position.  The adapter is responsible
     * for removing the view from its container, although it only must ensure
     * this is done by the time it returns from {@link #finishUpdate(ViewGroup)}.
     *
     * @param container The containing View from which the page will be removed.
     * @param position  The page position to be removed.
     * @param object    The same object that was returned by
     *                  {@link #instantiateItem(View, int)}.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast relies on instantiateItem returning the page View as its key.
        container.removeView((View) object);
    }

    /**
     * 轮播点击监听
     *
     * @param onPagerClickListener
     */
    public void setOnPagerClickListener(DoctorPagerClickListener onPagerClickListener) {
        this.clickListener = onPagerClickListener;
    }

    /**
     * 轮播点击接口
     */
    public interface DoctorPagerClickListener {
        void onItemClick(String url);
    }
}
