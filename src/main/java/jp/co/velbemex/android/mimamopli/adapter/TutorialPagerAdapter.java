/*
 * Serves five tutorial pages to a pager, each page a fragment that shows a title, an intro text
 * and an image picked by its index. The constructor loads the title and intro string arrays into
 * static fields that all page fragments share, then builds fragments for indices 0 to 4. Each
 * fragment reads its index from its arguments in onCreateView and looks it up in those arrays and
 * in arrImage. An adapter must therefore be constructed before any page view is created, and each
 * array needs at least five entries. free() tears down each fragment's views and discards the
 * list.
 */
package jp.co.velbemex.android.mimamopli.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.R;
import jp.co.velbemex.android.mimamopli.util.BitmapUtils;
import jp.co.velbemex.android.mimamopli.util.GeneralLayout;
import jp.co.velbemex.android.mimamopli.util.MimamoLog;

/**
 * The Class TutorialPagerAdapter.
 */
public class TutorialPagerAdapter extends FragmentPagerAdapter {

    /** The m context. */
    Context mContext = MimamoApplication.getmActivityContext();

    /**
     * Holds one drawable per page, indexed by the same page index as the title and intro arrays.
     */
    static int[] arrImage = { R.drawable.tutorial_01, R.drawable.tutorial_02, R.drawable.tutorial_03,
                R.drawable.tutorial_04, R.drawable.tutorial_05 };

    /** The arr title. */
    static String[] arrTitle;

    /** The arr intro. */
    static String[] arrIntro;

    /**
     * Fragments are built once, and getItem returns the same instance for a position every time.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    public TutorialPagerAdapter(FragmentManager fm) {
        super(fm);
        // Each new adapter overwrites these static arrays, which every S2_5_2_Fragment reads.
        arrTitle = mContext.getResources().getStringArray(R.array.arrTutorialTitle);
        arrIntro = mContext.getResources().getStringArray(R.array.arrTutorialIntro);

        // Indices 0 to 4 must stay within the lengths of arrImage and both string arrays.
        fragments.add(S2_5_2_Fragment.newInstance(0));
        fragments.add(S2_5_2_Fragment.newInstance(1));
        fragments.add(S2_5_2_Fragment.newInstance(2));
        fragments.add(S2_5_2_Fragment.newInstance(3));
        fragments.add(S2_5_2_Fragment.newInstance(4));
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Calls onDestroyView on each fragment to unbind its views, then clears and nulls the list.
     * After this, getItem and getCount must not be called, because the list is null.
     */
    public void free() {
        for ( Fragment f: fragments ) {
            f.onDestroyView();
        }
        fragments.clear();
        fragments = null;

    }

    /**
     * A single tutorial page.
     */
    public static class S2_5_2_Fragment extends Fragment {

        /** The Constant INDEX. */
        public static final String INDEX = "INDEX";

        /**
         * New instance.
         *
         * @param index
         *            the index
         * @return the s2_5_2_ fragment
         */
        public static final S2_5_2_Fragment newInstance(int index) {
            // The index goes into the arguments bundle, which is kept when the framework
            // re-creates the fragment.
            S2_5_2_Fragment f = new S2_5_2_Fragment();
            Bundle bdl = new Bundle();
            bdl.putInt(INDEX, index);
            f.setArguments(bdl);
            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Reads the static arrays filled by the adapter's constructor; index 4, for example,
            // selects tutorial_05 and the fifth title and intro.
            int index = getArguments().getInt(INDEX);

            // Converts 320 by 382 dp to pixels as the requested size for the decoded tutorial
            // image.
            int imageWidth =  (int) GeneralLayout.convertDpToPixel(320);
            int imageHeight = (int) GeneralLayout.convertDpToPixel(382);
            
            View v = inflater.inflate(GeneralLayout.getLayout(R.array.layout_s2_5_2_sub_layout), container, false);
            TextView txtTitle = (TextView) v.findViewById(R.id.txtTutTitle);
            TextView txtIntro = (TextView) v.findViewById(R.id.txtTutIntro);
            ImageView image = (ImageView) v.findViewById(R.id.idImage);

            txtTitle.setText(arrTitle[index]);
            txtIntro.setText(arrIntro[index]);
            Bitmap bmp = BitmapUtils.getBitmap(arrImage[index], imageWidth, imageHeight, false);
            // A null or recycled bitmap is only logged; the image view is left unset and the page
            // is still returned.
            if ( bmp == null ) {
                MimamoLog.e("PAGER","Image " + index + " null");
            } else if ( bmp.isRecycled()) {
                MimamoLog.e("PAGER", "Image " + index + " recycled");
            } else if ( image != null ) {
                image.setImageBitmap(bmp);
            }

            return v;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Unbinds view references through GeneralLayout after the framework's own teardown.
            GeneralLayout.unbindViewReferences(this.getView());
        }
    }

}
