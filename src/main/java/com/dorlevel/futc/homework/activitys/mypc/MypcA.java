/*
 * Runs a personal-center screen in which a menu list switches the right-hand area among a cache
 * list, an app grid (only when Const.schoolId is 78) and two further panels. Photos from the
 * camera or gallery come back through onActivityResult. They usually pass through a crop activity
 * that answers with request code 7 or 3, and are then rounded, shown in ivPc and uploaded from the
 * file field by userUpPerImg. The password form is checked by checkInput and sent through
 * GetUrlDataBo. The upload and the password change both report back through serviceOver, told
 * apart by action name. The version-check reply and the delayed photo reload arrive on two
 * Handlers built on the main thread.
 */
package com.dorlevel.futc.homework.activitys.mypc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.activitys.SettingHeadService;
import com.dorlevel.futc.homework.activitys.SplashA;
import com.dorlevel.futc.homework.activitys.base.BMapApiDemoApp;
import com.dorlevel.futc.homework.activitys.base.BaseActivity;
import com.dorlevel.futc.homework.adapter.mypc.AppAdapter;
import com.dorlevel.futc.homework.adapter.mypc.CacheAdapter;
import com.dorlevel.futc.homework.adapter.mypc.PcAdapter;
import com.dorlevel.futc.homework.dao.UserUtil;
import com.dorlevel.futc.homework.global.Keys;
import com.dorlevel.futc.homework.imagecache.CacheConstant;
import com.dorlevel.futc.homework.model.ResponseBody;
import com.dorlevel.futc.homework.model.mypc.CacheInfo;
import com.dorlevel.futc.homework.model.mypc.VersionInfo;
import com.dorlevel.futc.homework.net.GetUrlDataBo;
import com.dorlevel.futc.homework.uitl.ActivityUtils;
import com.dorlevel.futc.homework.uitl.BitmapUtils;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.Const;
import com.dorlevel.futc.homework.uitl.FileUtil;
import com.dorlevel.futc.homework.uitl.Futils;
import com.dorlevel.futc.homework.uitl.ImageAbsolute;
import com.dorlevel.futc.homework.uitl.PicassoUtils;
import com.dorlevel.futc.homework.uitl.ProgressUtil;
import com.dorlevel.futc.homework.uitl.SelectPictureUtils;
import com.dorlevel.futc.homework.uitl.ShareData;
import com.dorlevel.futc.homework.uitl.dialog.CacheDialog;
import com.dorlevel.futc.homework.view.PopupSelectImg;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人中心
 */
@SuppressLint("HandlerLeak")
public class MypcA extends BaseActivity implements View.OnClickListener, GetUrlDataBo.CSSGetServiceCenter {
	@BindView(R.id.but_confirm)
	Button butConfirm;

	private PcAdapter pcAdapter;
	private RelativeLayout view2;
	private View view_Left;
	private ImageView iv_Left;
	/**
	 * Left pane state: 1 means view_Left is shown, 2 means it is hidden; onClick flips between
	 * them.
	 */
	private int type = 1;

	/**
	 * Image file sent by the next userUpPerImg call; each photo path sets it just before
	 * uploading.
	 */
	File file;
	private ListView lv1;
	private ListView mlvSubject;
	/**
	 * Index of the selected menu row; a click on the same index is ignored, so the panel is not
	 * rebuilt.
	 */
	private int num = 0;
	private GridView gv_appView;
	/**
	 * Titles for the cache dialog, indexed like the four rows that getData puts in list.
	 */
	private String[] cacheNames;
	private AppAdapter app;

	SettingHeadService mService;
	private CacheDialog cacheDialog;
	private CacheAdapter cacheAdapter;
	private LinearLayout view3;
	String jumpType;

	/**
	 * Receives the version-check reply started by the btn click; it hides the progress UI and
	 * re-enables the menu list before reading the response.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressUtil.hide();
			stop();
			ResponseBody d = (ResponseBody) msg.obj;
			// A non-success code only shows the server message; msg.what is checked only after
			// success.
			if (Const.result.equals(d.base.code)) {
				if (msg.what == 1) {// 版本更新
					List<VersionInfo> tList = (List<VersionInfo>) d.baselist;
					// Stays -1 if the package lookup fails, so any server code of 0 or more then
					// counts as newer.
					int versionCode = -1;
					try {
						// 获取软件版本号，对应AndroidManifest.xml下android:versionCode
						versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					// Only the first list entry is compared. For example, installed code 12 and
					// server code 13 opens SplashA with that VersionInfo under "data"; 13 against
					// 13 shows the up-to-date toast.
					if (versionCode < tList.get(0).code) {
						Intent i = new Intent(MypcA.this, SplashA.class);
						Bundle b = new Bundle();
						b.putSerializable("data", tList.get(0));
						i.putExtras(b);
						startActivity(i);
					} else {
						CommonUtil.showToast(MypcA.this, "当前已是最新版本!");
					}
				}
			} else {
				CommonUtil.showToast(MypcA.this, d.base.message);
			}
		}
	};
	/**
	 * Always four rows after getData: index 0 lesson cache, 1 FileUtil.CACHE_FILE, 2 test cache, 3
	 * self cache; dialog relies on this order.
	 */
	private List<CacheInfo> list = new ArrayList<>();
	GetUrlDataBo getUrlDataBo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.mypc);
		setCurrentActivity(this);
		init();
	}

	public void init() {
		setNum(-1);
		setTitle(R.string.mypc);
		// Loads the account photo into ivPc, from schoolUrl plus "/uploadFile/photo/" plus the
		// account name plus ".jpg".
		mService = new SettingHeadService(this, ivPc);
		Const.keyA = 0;
		PicassoUtils.loadIMG(this, ivPc, Const.schoolUrl + "/uploadFile/photo/" + Const.accounts + ".jpg",
				150, R.color.transparent, R.color.transparent);
		// getExtras() is used without a null check, so the starting Intent must carry extras.
		jumpType = getIntent().getExtras().getString("type");
		// onCreate runs on the main thread, where runOnUiThread runs the Runnable at once. That
		// builds pcAdapter and the panels before the jumpType branch below uses them.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				initView();
			}
		});
		if ("1".equals(jumpType)){
			// Chooses the view2 panel in both layouts: index 2 when the extra app grid takes index
			// 1, otherwise index 1.
			num = Const.schoolId == 78 ? 2 : 1;
			pcAdapter.setNum(num);
			showPart(num);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BMapApiDemoApp.remove(this);
	}

	/**
	 * Sets which panel is visible for a menu index. When schoolId is 78, index 1 is the app grid
	 * and the later panels move down one place. Index 0 rescans the cache folders each time it is
	 * chosen, and an index outside the cases changes nothing.
	 */
	private void showPart(int position) {
		if (Const.schoolId == 78) {
			switch (position) {
				case 0:
					getData();
					lv1.setVisibility(View.VISIBLE);
					view2.setVisibility(View.GONE);
					view3.setVisibility(View.GONE);
					gv_appView.setVisibility(View.GONE);
					break;
				case 1:
					lv1.setVisibility(View.GONE);
					gv_appView.setVisibility(View.VISIBLE);
					view2.setVisibility(View.GONE);
					view3.setVisibility(View.GONE);
					break;
				case 2:
					lv1.setVisibility(View.GONE);
					gv_appView.setVisibility(View.GONE);
					view2.setVisibility(View.VISIBLE);
					view3.setVisibility(View.GONE);
					break;
				case 3:
					lv1.setVisibility(View.GONE);
					gv_appView.setVisibility(View.GONE);
					view2.setVisibility(View.GONE);
					view3.setVisibility(View.VISIBLE);
					break;
			}
		} else {
			switch (position) {
				case 0:
					getData();
					lv1.setVisibility(View.VISIBLE);
					view2.setVisibility(View.GONE);
					view3.setVisibility(View.GONE);
					break;
				case 1:
					lv1.setVisibility(View.GONE);
					view2.setVisibility(View.VISIBLE);
					view3.setVisibility(View.GONE);
					break;
				case 2:
					lv1.setVisibility(View.GONE);
					view2.setVisibility(View.GONE);
					view3.setVisibility(View.VISIBLE);
					break;
			}
		}
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		// Binds the ButterKnife fields, including the password EditTexts, which are used further
		// down in this method.
		ButterKnife.bind(this);
		getUrlDataBo = new GetUrlDataBo(this);

		cacheNames = getResources().getStringArray(R.array.cache);
		mlvSubject = (ListView) findViewById(R.id.subject_list);
		pcAdapter = new PcAdapter(MypcA.this);
		mlvSubject.setAdapter(pcAdapter);
		// Stores the new index in both num and the adapter, so the highlighted row and the shown
		// panel stay in step.
		mlvSubject.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if (num != position) {
					num = position;
					pcAdapter.setNum(num);
					showPart(position);
				}
			}
		});

		view_Left = findViewById(R.id.viewLeft);
		iv_Left = (ImageView) findViewById(R.id.ivLeft);
		iv_Left.setOnClickListener(this);

		// This local TextView shadows the int field num inside this method and shows the installed
		// versionName.
		TextView num = (TextView) findViewById(R.id.num);

		view2 = (RelativeLayout) findViewById(R.id.view2);
		view3 = (LinearLayout) findViewById(R.id.view3);

		gv_appView = (GridView) findViewById(R.id.gv_applist);
		app = new AppAdapter(this);
		gv_appView.setAdapter(app);

		lv1 = (ListView) findViewById(R.id.lv1);

		getData();

		// All three password fields accept only the characters of R.string.login_only_can_input
		// and report a password input type, so typed text is masked.
		edtOldPwd.setKeyListener(new DigitsKeyListener() {

			@Override
			protected char[] getAcceptedChars() {
				char[] dataChars = getStringData(R.string.login_only_can_input).toCharArray();
				return dataChars;
			}

			@Override
			public int getInputType() {
				// 文本变为密码
				return InputType.TYPE_TEXT_VARIATION_PASSWORD;
			}

		});
		edtNewPwd.setKeyListener(new DigitsKeyListener() {

			@Override
			protected char[] getAcceptedChars() {
				char[] dataChars = getStringData(R.string.login_only_can_input).toCharArray();
				return dataChars;
			}

			@Override
			public int getInputType() {
				// 文本变为密码
				return InputType.TYPE_TEXT_VARIATION_PASSWORD;
			}

		});
		edtConfirmNewPwd.setKeyListener(new DigitsKeyListener() {

			@Override
			protected char[] getAcceptedChars() {
				char[] dataChars = getStringData(R.string.login_only_can_input).toCharArray();
				return dataChars;
			}

			@Override
			public int getInputType() {
				// 文本变为密码
				return InputType.TYPE_TEXT_VARIATION_PASSWORD;
			}

		});

		// A tap on a cache row opens the clear-confirmation dialog for that row's index.
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				dialog(position);
			}
		});
		findViewById(R.id.btn).setOnClickListener(this);
		try {
			num.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// A missing network only produces a toast here; the photo upload itself is skipped while
		// offline.
		if (!CommonUtil.isNetworkAvailable(this)) {
			CommonUtil.showToast(this, R.string.net);
		}
	}

	public String getStringData(int id) {
		String data = getResources().getString(id);
		return data;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.ivLeft: {
				// Toggles the left pane and swaps the arrow icon to match the new state.
				switch (type) {
					case 1:
						view_Left.setVisibility(View.GONE);
						iv_Left.setImageResource(R.drawable.leftbar_info_divider_arrow_right);
						type = 2;
						break;
					case 2:
						view_Left.setVisibility(View.VISIBLE);
						iv_Left.setImageResource(R.drawable.leftbar_info_divider_arrow_left);
						type = 1;
						break;
				}
				break;
			}
			case R.id.ivPc: {
				requestContactsPermission();
				break;
			}
			case R.id.btn:
				// Starts the update check; replies are handled by the handler field, whose what==1
				// branch compares versions.
				Futils.checkUp(handler, Const.WEB_URL1);
				break;
		}
	}

	/**
	 * Opens the photo popup right away if CAMERA is already granted for the package; otherwise it
	 * asks for it with request code 1 and does not open the popup.
	 */
	private void requestContactsPermission() {
		Boolean is = getPackageManager().checkPermission("android.permission.CAMERA",
				"com.dorlevel.futc.homework") == PackageManager.PERMISSION_GRANTED;
		if (is) {
			toSelecHeadIcon();
		} else {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, 1);
		}
	}

	private void toSelecHeadIcon() {
		PopupSelectImg selectImg = new PopupSelectImg(this, Keys.pz, mService);
		View v = findViewById(R.id.ivPc);

		// Places the popup from the view's screen position: x is the left edge plus half the
		// width, and y is the top plus the width. A view at (100, 200) that is 80 wide gives (140,
		// 280).
		int[] a = new int[2];
		// 获取当前坐标
		v.getLocationOnScreen(a);
		// 设置弹出效果
		selectImg.showAtLocation(v, Gravity.NO_GRAVITY,
				a[0] + v.getWidth() / 2, a[1] + v.getWidth());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 7 is the crop result started by cases 4 and 5. On API 23+ the cropped image is read
		// from Keys.pz, below that from Keys.pto, matching where case 4 told the crop to write.
		if (requestCode == 7) {
			if (resultCode == RESULT_OK) {
				Bitmap bitmap = null;
				String realFileName = "";
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					realFileName = Keys.pz;
				} else {
					realFileName = Keys.pto;
				}
				Bitmap bitmaps = BitmapUtils.loadBitmapByPath(realFileName);
				// Rounds the corners with radius 150 before showing the image and uploading the
				// file.
				bitmap = BitmapUtils.getRoundedCornerBitmap(bitmaps, 150);
				ivPc.setImageBitmap(null);
				ivPc.setImageBitmap(bitmap);
				this.file = new File(realFileName);
				userUpPerImg();
			} else {
				Log.d("tag", "截图失败");
			}
		} else {
			switch (requestCode) {
				case 0:
					if (data != null) {
						Uri uri = data.getData();
						Log.d("tag", "uri=" + uri);
						// Crops the picked image with the same Uri as both source and output.
						SelectPictureUtils.getInstance().cropPicture1(MypcA.this, uri, uri);
					}
					break;

				case 1:
					// 获得图片的uri
					if (data == null) {
						return;
					}
					Uri uri = data.getData();
					Log.d("tag", "uri=" + uri);
					String realPath = SelectPictureUtils.getInstance().getPath(MypcA.this, uri);
					// On API 22+ the picked content Uri is turned into a file Uri before cropping.
					// Older versions go through cutImage, which answers with code 3.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
						Uri uri2 = Uri.fromFile(new File(realPath));
						SelectPictureUtils.getInstance().cropPicture1(MypcA.this, Uri.fromFile(new File(realPath)), uri2);

					} else {
						cutImage(uri);
					}
					break;
				case 2:
					if (data != null) {
						// Uses a bitmap returned inline in the "data" extra; with no bitmap
						// nothing happens.
						Bitmap bitmapTemp = data.getParcelableExtra("data");
						if (bitmapTemp != null) {
							setUserUpPerImg(bitmapTemp);
						}
					}
					break;
				case 3:
					Bitmap imageBitmap = null;
					if (data == null) {
						return;
					}
					try {
						// Reads the 300x300 crop that cutImage wrote to Keys.pto.
						imageBitmap = BitmapFactory.decodeFile(Keys.pto);
					} catch (Exception e) {
						e.printStackTrace();
					}
					setUserUpPerImg(imageBitmap);
					break;

				// Capture and crop driven by SettingHeadService: after capture it crops Keys.pz to
				// 150, and after the crop it uploads Keys.pto.
				case 4001:// 拍照 返回
					mService.cropPhoto(Keys.pz, 150);
					break;
				case 4002:// 裁剪 返回
					mService.showPhoto();
					this.file = new File(Keys.pto);
					userUpPerImg();
					break;

				// Camera capture saved to Keys.pz. The Uri form for the crop input depends on API
				// level: file Uris below N (through ImageAbsolute from M), and a FileProvider Uri
				// with read/write grants from N.
				case 4: {
					if (resultCode == RESULT_OK) {
						String pz = Keys.pz;
						this.file = new File(Keys.pz);
						Intent cropIntent = new Intent("com.android.camera.action.CROP");
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								String imageAbsolutePath = ImageAbsolute.getImageAbsolutePath(this,
										Uri.fromFile(new File(pz)));
								cropIntent.setDataAndType(Uri.fromFile(new File(imageAbsolutePath)), "image/*");
								cropIntent.putExtra("output", Uri.fromFile(new File(pz)));
							} else {
								cropIntent.setDataAndType(Uri.fromFile(new File(pz)), "image/*");
								// Below M the crop writes to Keys.pto, so file is pointed there as
								// well.
								cropIntent.putExtra("output", Uri.fromFile(new File(Keys.pto)));
								this.file = new File(Keys.pto);
							}
						} else {
							Uri uriForFile = FileProvider.getUriForFile(this, "com.zz.fileprovider", new File(pz));
							cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							cropIntent.setDataAndType(uriForFile, "image/*");
							cropIntent.putExtra("output", uriForFile);
						}
						// Asks for a 1:1, 128x128 circular PNG written to the output Uri rather
						// than returned inline, and sends the result back as code 7.
						cropIntent.putExtra("crop", "true");
						cropIntent.putExtra("aspectX", 1);
						cropIntent.putExtra("aspectY", 1);
						cropIntent.putExtra("outputX", 128);
						cropIntent.putExtra("outputY", 128);
						cropIntent.putExtra("return-data", false);
						cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
						cropIntent.putExtra("noFaceDetection", false);
						cropIntent.putExtra("scale", true);
						cropIntent.putExtra("circleCrop", true);
						startActivityForResult(cropIntent, 7);
					}
					break;
				}

				// Gallery pick result. If the Intent already carries a bitmap in "data", it is
				// rounded, saved to Keys.pto, shown and uploaded, and the crop below is skipped.
				case 5: {
					if (resultCode == RESULT_OK && data != null) {
						Bitmap roundBitmap = BitmapUtils.getRoundedCornerBitmap((Bitmap) data.getParcelableExtra("data"),
								150);
						BitmapUtils.saveImage(roundBitmap, Keys.pto);
						if (roundBitmap != null) {
							ivPc.setImageBitmap(null);
							ivPc.setImageBitmap(roundBitmap);
							this.file = new File(Keys.pto);
							userUpPerImg();
							break;
						}
						// With no inline bitmap, the picked image is cropped into Keys.pz, so file
						// is pointed there before the crop starts.
						String pz = Keys.pz;
						this.file = new File(pz);
						Uri outUri = Uri.fromFile(new File(pz));
						Uri pickedUri = data.getData();
						Intent cropIntent = new Intent("com.android.camera.action.CROP");
						// API 19 to 24 crops from the resolved file path, API 24+ wraps that path
						// in a FileProvider Uri with read permission, and older versions pass the
						// picked Uri through unchanged.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
							String imageAbsolutePath = ImageAbsolute.getImageAbsolutePath(this, pickedUri);
							cropIntent.setDataAndType(Uri.fromFile(new File(imageAbsolutePath)), "image/*");
						} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							cropIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							Uri uriForFile = FileProvider.getUriForFile(this, "com.zz.fileprovider", new File(ImageAbsolute.getImageAbsolutePath(this, pickedUri)));
							grantUriPermission(getPackageName(), uriForFile,
									Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							cropIntent.setDataAndType(uriForFile, "image/*");
						} else {
							cropIntent.setDataAndType(pickedUri, "image/*");
						}
						cropIntent.putExtra("crop", "true");
						cropIntent.putExtra("aspectX", 1);
						cropIntent.putExtra("aspectY", 1);
						cropIntent.putExtra("outputX", 128);
						cropIntent.putExtra("outputY", 128);
						cropIntent.putExtra("output", outUri);
						cropIntent.putExtra("return-data", false);
						cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
						cropIntent.putExtra("noFaceDetection", false);
						cropIntent.putExtra("scale", true);
						cropIntent.putExtra("circleCrop", true);
						startActivityForResult(cropIntent, 7);
					}
					break;
				}
			}
		}
	}

	/**
	 * Rounds the bitmap, saves it to Keys.pto and only shows and uploads it when rounding gave a
	 * bitmap, so a null input uploads nothing.
	 */
	public void setUserUpPerImg(Bitmap imageBitmap) {
		Bitmap bitmap = null;
		bitmap = BitmapUtils.getRoundedCornerBitmap(imageBitmap, 150);
		BitmapUtils.saveImage(bitmap, Keys.pto);
		if (bitmap != null) {
			ivPc.setImageBitmap(bitmap);
			this.file = new File(Keys.pto);
			userUpPerImg();
		}
	}

	/**
	 * Sends this.file under the current account as a file upload to "userUploadPhoto.action". The
	 * result comes to serviceOver, and while offline the method returns without sending anything.
	 */
	public void userUpPerImg() {
		if (CommonUtil.isNetworkAvailable(this)) {
			Map<String, String> map = new HashMap<>();
			map.put("accounts",Const.accounts);
			List<File> t=new ArrayList<>();
			t.add(this.file);
			getUrlDataBo.getServiceCenterFile(this, "userUploadPhoto.action",map,t, this);
		}
	}

	/**
	 * 裁剪图片
	 */
	private void cutImage(Uri uri) {
		// A null Uri returns before any crop starts.
		if (uri == null) {
			return;
		}
		File imageFile = null;
		try {
			imageFile = new File(Keys.pto);
			Uri outUri = Uri.fromFile(imageFile);
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// This crop is 300x300 and is written to Keys.pto, unlike the 128x128 crops that
			// return as code 7.
			intent.putExtra("outputX", 300); // 输出图片宽
			intent.putExtra("outputY", 300); // 输出图片高
			intent.putExtra("return-data", false);
			intent.putExtra("output", outUri);
			intent.putExtra("scale", true);
			intent.putExtra("scaleUpIfNeeded", true);
			intent.putExtra("noFaceDetection", true);
			startActivityForResult(intent, 3);
		} catch (ActivityNotFoundException e) {
			// With no crop activity on the device, an existing Keys.pto file is deleted, so case 3
			// never reads an older image.
			if (imageFile != null && imageFile.exists()) {
				imageFile.delete();
			}
		}
	}

	// 开始
	private void start() {
		// Disables menu clicks; the version handler calls stop to turn them back on.
		mlvSubject.setEnabled(false);
	}

	// 结束
	private void stop() {
		mlvSubject.setEnabled(true);
	}

	/**
	 * 获取缓存信息
	 */
	private void getData() {
		// Cleared first because getData runs from initView and again each time panel 0 is chosen;
		// without it rows would pile up.
		list.clear();
		CacheInfo info1 = new CacheInfo();
		CacheInfo info2 = new CacheInfo();
		CacheInfo info3 = new CacheInfo();
		CacheInfo info4 = new CacheInfo();
		try {
			File file1 = new File(CacheConstant.CACHE_LESSON);
			// A folder that does not exist leaves its row with the default CacheInfo values.
			if (file1.exists()) {
				info1.num = FileUtil.getlist(file1);
				info1.size = FileUtil.FormetFileSize(FileUtil.getFileSize(file1));
			}

			File file2 = new File(FileUtil.CACHE_FILE);
			if (file2.exists()) {
				info2.num = FileUtil.getlist(file2);
				info2.size = FileUtil.FormetFileSize(FileUtil.getFileSize(file2));
			}

			File file3 = new File(CacheConstant.CACHE_TEST);
			if (file3.exists()) {
				info3.num = FileUtil.getlist(file3);
				info3.size = FileUtil.FormetFileSize(FileUtil.getFileSize(file3));
			}

			File file4 = new File(CacheConstant.CACHE_SELF);
			if (file4.exists()) {
				info4.num = FileUtil.getlist(file4);
				info4.size = FileUtil.FormetFileSize(FileUtil.getFileSize(file4));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		list.add(info1);
		list.add(info2);
		list.add(info3);
		list.add(info4);
		// Builds a new adapter each time instead of notifying the old one.
		cacheAdapter = new CacheAdapter(this, list);
		lv1.setAdapter(cacheAdapter);
	}

	/**
	 * The parameter is the row index and shadows the pane-state field type. It chooses both the
	 * dialog title and the folder to delete.
	 */
	private void dialog(final int type) {
		cacheDialog = new CacheDialog(this, R.style.myDialogTheme, R.layout.cache_pop);
		cacheDialog.show();
		View v = cacheDialog.getView();
		TextView titleTv = (TextView) v.findViewById(R.id.title);
		titleTv.setText(cacheNames[type]);
		v.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The folder is cleared as soon as the dialog closes, with no error check, and a
				// success toast is always shown.
				cacheDialog.dismiss();
				switch (type) {
					case 0:
						FileUtil.delAllFile(CacheConstant.CACHE_LESSON);
						break;
					case 1:
						FileUtil.delAllFile(FileUtil.CACHE_FILE);
						break;
					case 2:
						FileUtil.delAllFile(CacheConstant.CACHE_TEST);
						break;
					case 3:
						FileUtil.delAllFile(CacheConstant.CACHE_SELF);
						break;
				}
				CommonUtil.showToast(MypcA.this, "清理成功");
				CacheInfo info = new CacheInfo();
				// Resets only the cleared row to an empty CacheInfo instead of rescanning the
				// folders.
				list.set(type, info);
				cacheAdapter = new CacheAdapter(MypcA.this, list);
				lv1.setAdapter(cacheAdapter);
			}
		});
		v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				cacheDialog.dismiss();
			}
		});
	}

	@BindView(R.id.edt_chpass_oldpass)
	EditText edtOldPwd;
	@BindView(R.id.edt_chpass_newpass)
	EditText edtNewPwd;
	@BindView(R.id.edt_chpass_confirmnewpass)
	EditText edtConfirmNewPwd;

	String newPwd;

	@OnClick(R.id.but_confirm)
	public void onClick() {
		String oldPwd = ActivityUtils.getViewContent(edtOldPwd);
		// Kept in a field because serviceOver stores this value once the server confirms the
		// change.
		newPwd = ActivityUtils.getViewContent(edtNewPwd);
		String confirmPwd = ActivityUtils.getViewContent(edtConfirmNewPwd);
		if (!checkInput(oldPwd, newPwd, confirmPwd)) {// 检查用户的输入
			return;
		}

		CommonUtil.showToast(this, "正在修改请稍后...");
		Map<String, String> map = new HashMap<>();
		map.put("accounts", Const.accounts);
		map.put("password", oldPwd);
		map.put("newpassword", newPwd);
		// Sends the account, the old password and the new password to "resetPassword.action"; the
		// reply comes to serviceOver.
		getUrlDataBo.getServiceCenter(MypcA.this, "resetPassword.action", map, this);
	}

	/**
	 * Rules are tried in order and the first failure shows its toast and returns false. For
	 * example, old "abc123" matching Const.password with new "abc12" passes the first three checks
	 * and fails the length check, because 5 is less than 6.
	 */
	private boolean checkInput(String oldPwd, String newPwd, String confirmPwd) {
		if ("".equals(oldPwd)) {
			CommonUtil.showToast(this, R.string.setting_changepass_inputnonull);
			return false;
		}
		// The old password is checked locally against Const.password before anything is sent.
		if (!(Const.password.equals(oldPwd))) {
			CommonUtil.showToast(this, R.string.setting_changepass_oldpasserror);
			return false;
		}

		if ("".equals(newPwd)) {
			CommonUtil.showToast(this, R.string.setting_changepass_inputnonull);
			return false;
		}
		if (newPwd.length() < 6) {
			CommonUtil.showToast(this, CommonUtil.getStr(this, R.string.setting_changepass_newpasswordlength));
			return false;
		}
		if (newPwd.equals(oldPwd)) {
			CommonUtil.showToast(this, R.string.setting_changepass);
			return false;
		}
		if ("".equals(confirmPwd)) {
			CommonUtil.showToast(this, R.string.setting_changepass_inputnonull);
			return false;
		}

		if (!newPwd.equals(confirmPwd)) {
			CommonUtil.showToast(this, R.string.setting_changepass_twoinputpwdisnot);
			return false;
		}
		// The literal "123456" is refused as a new password even when it passes every other rule.
		if ("123456".equals(newPwd)) {
			CommonUtil.showToast(this, R.string.setting_formaterror);
			return false;
		}
		return true;
	}

	/**
	 * Does nothing when isDone is false. Any successful action other than the photo upload is
	 * treated as the password change.
	 */
	@Override
	public void serviceOver(boolean isDone, String action, Object data) {
		if (isDone){
			if (action.equals("userUploadPhoto.action")){
				// Waits 3000 ms on a background thread and then asks handlers, on the main thread,
				// to reload the photo; an interrupt cancels the reload without any message.
				new Thread(){
					@Override
					public void run() {
						super.run();
						try {
							Thread.sleep(3000);
							Message msg=  handlers.obtainMessage();
							msg.what=1;
							handlers.sendMessage(msg);
						} catch (InterruptedException e) {
						}
					}
				}.start();
			}else {
				CommonUtil.showToast(this, "密码修改成功");
				ShareData.setShareStringData("pwd", "");
				// Appends "(account,newPwd)" to the saved "user" string after a comma. For
				// example, "x" becomes "x,(acct,newpw)".
				ShareData.setShareStringData("user", ShareData.getShareStringData("user") + "," + "("
						+ Const.accounts + "," + newPwd + ")");
				Const.password = newPwd;
				UserUtil.update(MypcA.this, newPwd, Const.accounts);
				// Ends the screen with RESULT_OK once the new password is stored in Const,
				// ShareData and UserUtil.
				setResult(RESULT_OK);
				finish();
			}
		}
	}

	/**
	 * Reloads ivPc from the same account photo URL used in init, so the uploaded image replaces
	 * the old one.
	 */
	private Handler handlers=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			PicassoUtils.loadIMG(MypcA.this, ivPc, Const.schoolUrl
							+ "/uploadFile/photo/" + Const.accounts + ".jpg",
					150, R.color.transparent, R.color.transparent);
		}
	};
}
