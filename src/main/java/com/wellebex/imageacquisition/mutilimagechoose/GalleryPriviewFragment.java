package com.wellebex.imageacquisition.mutilimagechoose;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.wellebex.URLWrapper.URLWrapper;
import com.wellebex.gmubase.widget.GMUBaseFragment;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.hybrid.manager.PageManager;
import com.wellebex.imageacquisition.R;
import com.wellebex.imageacquisition.mutilimagechoose.adapter.MyPageAdapter;
import com.wellebex.imageacquisition.mutilimagechoose.view.ViewPagerFixed;
import com.wellebex.imageacquisition.mutilimagechoose.view.subscaleview.ImageSource;
import com.wellebex.imageacquisition.mutilimagechoose.view.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryPriviewFragment extends GMUBaseFragment{
	private ViewPagerFixed pager;
    private MyPageAdapter adapter;
    private ArrayList<View> listViews = null;
    private int screenw;
    private int screenh;
    /**
     * Filled on the background thread and read on the UI thread after doInBackground returns;
     * entries may be null when decoding or loading fails.
     */
    private List<Bitmap> list = new ArrayList<Bitmap>();
	@Override
	protected View onCreateContentView(LayoutInflater inflater,
			ViewGroup container, Bundle bundle) {
		 View view = View.inflate(getActivity(), R.layout.gallerypriview, null);
	        pager = (ViewPagerFixed) view.findViewById(R.id.gallery01);
	        pager.setOnPageChangeListener(pageChangeListener);
	        WindowManager wm = getActivity().getWindowManager();
	        // Screen width is kept for initListViews, which scales each image to fill it.
	        screenw = wm.getDefaultDisplay().getWidth();
	        screenh = wm.getDefaultDisplay().getHeight();
	        // mInputParam may lack imageparams; then no title is set and the background task adds
	        // nothing to list.
	        final JSONObject imageparams = mInputParam.optJSONObject("imageparams");
	        if (imageparams != null) {
	            String title =imageparams.optString("title");
	            if (!TextUtils.isEmpty(title)) {
	                getHeader().setTitle(title);
	            }
	        }
	        new AsyncTask() {
	            @Override
	            protected Object doInBackground(Object[] params) {
	                if (imageparams != null) {
	                    try {
	                        // getJSONArray throws JSONException when images is missing or is not
	                        // an array, and the catch below then leaves list empty.
	                        JSONArray jsonArray = imageparams.getJSONArray("images");
	                        if (jsonArray != null) {
	                        	for(int i=0;i<jsonArray.length();i++){
	                        		// Each entry is converted with toString, so non-string values
	                        		// are used as their text form; empty entries are skipped and
	                        		// add no page.
	                        		String url=jsonArray.get(i).toString();
	                        		if(!TextUtils.isEmpty(url)){
	                        			if(url.startsWith("base64://")){
	                        				// replace drops every occurrence of the prefix, not
	                        				// only the leading one; what remains is treated as the
	                        				// base64 payload.
	                        				url = url.replace("base64://", "");
	                        	        	list.add(base64ToBitmap(url));
	                        			}else{
	                        				list.add(getBitmap(url));
	                        			}
	                        		}
	                        	}
	                        }
	                    } catch (JSONException e) {
	                        e.printStackTrace();
	                    }
	                }
	                return null;
	            }
	            @Override
	            protected void onPostExecute(Object o) {
	            	super.onPostExecute(o);
	            	// getResources below throws once the fragment is detached, so page setup is
	            	// skipped if loading outlived the fragment.
	            	if (!isAdded()) {
	            		return;
	            	}
	        		if(list!=null){
	        			for(int i=0;i<list.size();i++){
	            			initListViews(list.get(i));
	            		}
	        		}
	        		// Page order follows the images array, minus entries that produced no bitmap.
	        		adapter = new MyPageAdapter(listViews,PageManager.getInstance().getCurrentActivity());
	                pager.setAdapter(adapter);
	                pager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.ui_10_dip));
	                pager.setCurrentItem(0);
	            };
	        }.execute();
		return view;
	}

	@Override
	protected void onInitPage() {
	}

	 private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
         @Override
         public void onPageScrolled(int arg0, float arg1, int arg2) {
         }
         @Override
         public void onPageScrollStateChanged(int arg0) {
         }
         @Override
         public void onPageSelected(int arg0) {
         }
     };
    /**
     * Creates listViews on the first call. A null bitmap adds no page, so failed images reduce the
     * page count instead of leaving blank pages.
     */
    private void initListViews(Bitmap bm) {
        if (listViews == null)
            listViews = new ArrayList<View>();
        if(bm!=null){
        	SubsamplingScaleImageView imageView = new SubsamplingScaleImageView(this.getActivity());
        	imageView.setBackgroundColor(0xff999999);
            // setLayerType exists only from API 11, so older devices skip it.
            if (Build.VERSION.SDK_INT >= 11)
                imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            imageView.setImage(ImageSource.bitmap(bm));
            PointF sRequestedCenter = new PointF(0,0);
            // The scale fits the bitmap width to the screen width, centred on source point (0,0);
            // a 1080-pixel screen and a 540-pixel-wide bitmap give a scale of 2.0.
            imageView.setScaleAndCenter((float)screenw/bm.getWidth(), sRequestedCenter);
            imageView.setMaxScale(20f);
            listViews.add(imageView);
        }
    }
	/**
	 * Returns null when the text is not valid base64, because Base64.decode then throws
	 * IllegalArgumentException; BitmapFactory also returns null for bytes it cannot decode.
	 */
	private static   Bitmap base64ToBitmap(String base64Data) {
		try {
			byte[] bytes=Base64.decode(base64Data,Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		}
	}
	public static Bitmap getBitmap(String sUrl){
		HybridApplication.getInstance().getPageManager().getCurrentActivity();
		if(sUrl.startsWith("file://")){
			try {
				String newUrl = sUrl.substring(7);
				FileInputStream fis;
				File file = new File(newUrl);
				fis = new FileInputStream(file);
				Bitmap bmp = BitmapFactory.decodeStream(fis);
				fis.close();
				return bmp;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			try {
				URLWrapper urlWrapper = new URLWrapper(sUrl);
				HttpURLConnection conn = urlWrapper.openConnection("GET", 5000, null, null,
						null, true, null, null, null);
				try {
					// Only a 200 response is decoded; other codes fall through to the null return,
					// and the finally block disconnects in either case.
					if(conn.getResponseCode()==200){
						return BitmapFactory.decodeStream(conn.getInputStream());
					}
				} finally {
					conn.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
