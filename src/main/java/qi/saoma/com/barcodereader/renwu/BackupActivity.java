/*
 * Hosts the data-backup screen. After setContentView and ButterKnife binding, initView builds a
 * two-page ViewPager holding BackupFragment and BackupRecordFragment and attaches the sliding tab
 * strip to it. The title back button closes the activity. Page titles come from the titles array
 * and pages come from the fragment list, so the two must stay the same length and order.
 */
package qi.saoma.com.barcodereader.renwu;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.flyco.tablayout.SlidingScaleTabLayout;

import java.util.ArrayList;
import java.util.List;

import qi.saoma.com.barcodereader.R;
import qi.saoma.com.barcodereader.base.BaseActivity;
import qi.saoma.com.barcodereader.widget.CustomViewPager;

public class BackupActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.viewPager)
    CustomViewPager mViewPager;
    @BindView(R.id.tabLayout)
    SlidingScaleTabLayout mTabLayout;
    @BindView(R.id.title_zhong)
    TextView mTvTitle;

    private MyViewPagerAdapter mAdapter;
    /**
     * getPageTitle indexes this array by page position; its two entries line up with the two
     * fragments added in initView.
     */
    private String[] titles = new String[]{"数据备份", "备份记录"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);
        // Must follow setContentView, because the bound views are looked up in the content that
        // was just set.
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        mTvTitle.setText("数据备份");
        findViewById(R.id.title_imgright).setVisibility(View.GONE);

        List<Fragment> list = new ArrayList<>();
        list.add(new BackupFragment());
        list.add(new BackupRecordFragment());
        mAdapter = new MyViewPagerAdapter(getSupportFragmentManager(), list);
        mViewPager.setAdapter(mAdapter);
        // With only two pages, a limit of one keeps both fragments alive, so the record page
        // exists while the backup page is shown and can react to a finished backup.
        mViewPager.setOffscreenPageLimit(1);
        // Called after setAdapter so the tab strip can read the page count and titles from the
        // adapter.
        mTabLayout.setViewPager(mViewPager);
        mViewPager.setCanPageScroll(true);
    }

    private class MyViewPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> list;//fragment的集合

        public MyViewPagerAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            this.list = list;
        }

        public void setData(List<Fragment> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter tags fragments by item id; using each fragment's hashCode means
            // a page swapped in through setData gets a new id instead of reusing a cached
            // fragment.
            return list == null ? 0 : list.get(position).hashCode();
        }

        /**
         * Returning POSITION_NONE makes the pager drop and re-request every page on
         * notifyDataSetChanged, which setData relies on to show a new list.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    @OnClick({R.id.title_callback})
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_callback) {
            finish();
        }
    }
}
