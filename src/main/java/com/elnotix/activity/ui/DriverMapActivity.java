/*
 * Shows a map centred on the stored device coordinates, with a marker for the user and one for
 * each nearby driver the server returns. Every resume and every tap on the right-hand title text
 * clears all overlays and calls netWork. netWork fetches the driver list for the current
 * coordinates into the shared array. A non-empty reply makes initOverlay draw the markers from
 * that array. Tapping the user's own marker, the only one with an empty title, pops up an info
 * window, and the isaddmap flag makes the first non-empty load fetch once more.
 */
package com.elnotix.activity.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.InfoWindow.OnInfoWindowClickListener;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elnotix.activity.R;
import com.elnotix.imgloader.ImageLoader;
import com.elnotix.model.Person;
import com.elnotix.util.DialogTools;
import com.elnotix.util.RoundImageView;
import com.elnotix.util.StaticValues;
import com.elnotix.util.URLUtil;

public class DriverMapActivity extends Activity implements OnClickListener{
	
	private Context mcontext;
	
	private MapView mMapView=null;
	private BaiduMap mBaiduMap;
	private UiSettings mUiSettings;
	
	private TextView tv_title,tv_shenqing;
	private LinearLayout ll_back;
	
	private DialogTools dialogtools;
	/**
	 * Holds the last fetched driver list; netWork replaces it and initOverlay and resetOverlay
	 * read it, so drawn drivers come from the most recent successful reply.
	 */
	private JSONArray array=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_driver_map);
		init();
		// The loader is created here, before any reply can arrive, because initOverlay uses it to
		// fill each driver's photo.
		imageLoader=new ImageLoader(mcontext);
		
		tv_title.setText("附近司机");
		tv_shenqing.setText("刷新");
	}

	@SuppressLint("InflateParams") 
	private void init() {
		mcontext=this;
		dialogtools=new DialogTools();
		//地图初始化
		mMapView = (MapView) findViewById(R.id.bmapView);
		ll_back=(LinearLayout) findViewById(R.id.ll_back);
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_shenqing=(TextView) findViewById(R.id.tv_right);
		ll_back.setOnClickListener(this);
		tv_shenqing.setOnClickListener(this);
		
		mBaiduMap=mMapView.getMap();
		mUiSettings=mBaiduMap.getUiSettings();
		mUiSettings.setCompassEnabled(false);
		mUiSettings.setRotateGesturesEnabled(false);//禁止旋转地图
		
		// The map and its settings are fetched a second time; the compass setting below overrides
		// the earlier one, so the map ends with the compass on and rotation gestures off.
		mBaiduMap=mMapView.getMap();
		//开启指南针
		mUiSettings=mBaiduMap.getUiSettings();
		mUiSettings.setCompassEnabled(true);
		
		// Zoom 12 is set only here; initOverlay later moves only the centre, so a refresh keeps
		// the zoom the user has chosen.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(12.0f);
		mBaiduMap.setMapStatus(msu);
		
		mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {
			@SuppressLint("ShowToast")
			public boolean onMarkerClick(final Marker marker) {
				Button button = new Button(mcontext);
				button.setBackgroundResource(R.drawable.popup);
				button.setTextSize(14);
				// The user's own marker is the only one with an empty title (driver markers carry
				// a personId), so only it opens the info window; returning true consumes clicks on
				// every marker, driver markers included.
				if(marker.getTitle().equals("")){
					button.setText("我的位置");
					OnInfoWindowClickListener listener = new OnInfoWindowClickListener() {
						public void onInfoWindowClick() {
							    mBaiduMap.hideInfoWindow();
							}
						};
						LatLng ll = marker.getPosition();
						// The window uses the button's rendered image, sits at the marker with a
						// vertical offset of -47, and hides itself when tapped.
						mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), ll, -47, listener);
						mBaiduMap.showInfoWindow(mInfoWindow);
				}
				
				return true;
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.ll_back:
			finish();
			break;
		case R.id.tv_right:
			// Clearing first keeps initOverlay from stacking fresh markers over stale ones.
			clearOverlay(null);
			netWork();
			break;
		}
	}
	
	private void netWork(){
		// The previous list is emptied before the request, so a redraw during the fetch shows no
		// drivers.
		if(array!=null){
			array.clear();
		}
		
		dialogtools.showDialog(mcontext);
		RequestParams params=new RequestParams();
		// Coordinates go out as strings built from the shared static values, the same ones
		// initOverlay uses for the user's marker.
		params.put("oplongitude", StaticValues.MyLongitude+"");
		params.put("oplatitude", StaticValues.MyLatitude+"");
		AsyncHttpClient client=new AsyncHttpClient();
		client.get(URLUtil.getDriverLists(), params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				
				array=JSONObject.parseObject(content).getJSONArray("listPerson");
				// An empty list skips drawing, so the map stays as the caller cleared it, without
				// even the user's own marker.
				if(array.size()!=0){
					initOverlay();
					// isaddmap starts true, so the first non-empty reply draws, clears, and
					// fetches again; nothing sets it back to true, so later replies only draw
					// once.
					if(isaddmap){
						isaddmap=false;
						clearOverlay(null);
						netWork();
					}
				}
				dialogtools.dismissDialog();
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// On failure the map stays cleared and the progress dialog is closed.
				Toast.makeText(mcontext, "获取网络数据失败", Toast.LENGTH_SHORT).show();
				dialogtools.dismissDialog();
			}
		});
	}
	
	/**
	 * 首次加载成功后是否再刷新一次
	 */
	private boolean isaddmap=true;
	
	BitmapDescriptor myBitmap;
	BitmapDescriptor personBitmap;
	
	/**
	 * personView is inflated once per initOverlay call and refilled for each driver before it is
	 * turned into that driver's icon.
	 */
	private View myView, personView;
	LatLng personLatLng;
	
	ImageLoader imageLoader;
	
	RoundImageView roundImage_network;
	TextView tv_num, tv_person, tv_online;
	RatingBar ratingBar;
	/**
	 * 用于显示自定义InfoWindow
	 */
	private InfoWindow mInfoWindow;
	/**
	 * 添加覆盖物
	 */
	private Marker mMarkerA;
	/**
	 * 加载多个marker模式
	 */
	public void initOverlay(){
		
		// A bounds built from a single point has that point as its centre, so this only recentres
		// the map on the user's coordinates.
		LatLng southwest = new LatLng(StaticValues.MyLatitude,StaticValues.MyLongitude);
		//创建LatLngBounds的构造器
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		//利用builder.build()获取LatLngBounds对象
		LatLngBounds bounds = builder.include(southwest).build();
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(bounds.getCenter());//设置中心点为当前坐标
		mBaiduMap.setMapStatus(u);
		
		/**
		 * 我自己
		 */
		myView = LayoutInflater.from(mcontext).inflate(R.layout.view_myself, null);
		myBitmap = BitmapDescriptorFactory.fromView(myView);
		// 添加一个点标, 自定义图片
		LatLng llMy = new LatLng(StaticValues.MyLatitude, StaticValues.MyLongitude);
		// The empty title is how the marker click listener recognises this marker.
		OverlayOptions ooMy = new MarkerOptions().position(llMy).icon(myBitmap)
				.title("").zIndex(9).draggable(false);
		mMarkerA = (Marker) (mBaiduMap.addOverlay(ooMy));
		
		
		/**
		 * 周围的司机
		 */
		personView = LayoutInflater.from(mcontext).inflate(R.layout.view_person, null);
		
		//设置一个list的长度的点标
		if(array.size()>0){
			// Each getObject call converts element i into a new Person again, so each driver is
			// converted several times.
			for(int i=0; i<array.size(); ++i){
				
				String imgUrl=array.getObject(i, Person.class).getPicSmall();
				
				personLatLng=new LatLng(array.getObject(i, Person.class).getOplatitude(),
						array.getObject(i, Person.class).getOplongitude());
				tv_person=(TextView) personView.findViewById(R.id.tv_person);
				tv_online=(TextView) personView.findViewById(R.id.tv_online);
				// Status "2" shows the online label and any other value hides it; hiding also
				// clears what the previous driver left on the shared view.
				if(array.getObject(i, Person.class).getOnlineStatus().equals("2")){
					tv_online.setVisibility(View.VISIBLE);
				}else{
					tv_online.setVisibility(View.GONE);
				}
				
				roundImage_network=(RoundImageView) personView.findViewById(R.id.roundImage_network);
				tv_num=(TextView) personView.findViewById(R.id.tv_num);
				ratingBar=(RatingBar) personView.findViewById(R.id.ratingBar);
				tv_person.setText(array.getObject(i, Person.class).getRealname());
				ratingBar.setRating((float)array.getObject(i, Person.class).getScoreNum());
				tv_num.setText(array.getObject(i, Person.class).getUsername());

			    imageLoader.DisplayImage(imgUrl, roundImage_network);
			    
			    // The icon is built only after every field for index i is set, so each marker's
			    // bitmap carries that driver's name, rating, number and online label.
			    personBitmap = BitmapDescriptorFactory.fromView(personView);
	
				// 添加一个点标, 自定义图片
				OverlayOptions ooA = new MarkerOptions().position(personLatLng).icon(personBitmap)
						.title(array.getObject(i, Person.class).getPersonId()).zIndex(9).draggable(false);
				// mMarkerA is overwritten on each pass and ends up holding the last driver marker
				// added.
				mMarkerA = (Marker) (mBaiduMap.addOverlay(ooA));
			}
		}
		
	}
	
	public void clearOverlay(View view){
		// This removes every overlay, including the user's marker; the view argument is ignored.
		mBaiduMap.clear();
	}
	
	public void resetOverlay(View view){
		// Redraws from the array already held, without a new request.
		clearOverlay(null);
		initOverlay();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The MapView is paused, resumed and destroyed together with the activity.
		mMapView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
		// Every return to this screen reloads the drivers from the server.
		clearOverlay(null);
		netWork();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		mMapView.onDestroy();
	}
}
