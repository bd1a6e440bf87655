/*
 * Binds a list of comments to rows that show the author, date, comment text, reply text and a
 * shared round portrait, plus an inline reply editor per row. The comment text and reply text are
 * handed to TextTask with one AsyncImageGetter shared by every row. Two maps keyed by comment id
 * hold each editor's visibility and draft text, so both survive row recycling and list refreshes.
 * The first button toggles that editor and redraws, the second sends the draft and id to the
 * listener, and setView resets an id to hidden and empty. Buttons and editor carry their row
 * position as a tag, which is read back when an event fires.
 */
package com.dorlevel.futc.homework.adapter.mylesson;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import com.dorlevel.futc.homework.R;
import com.dorlevel.futc.homework.imagecache.AsyncImageGetter;
import com.dorlevel.futc.homework.model.mylesson.CommentInfo;
import com.dorlevel.futc.homework.uitl.CommonUtil;
import com.dorlevel.futc.homework.uitl.OnClassClickListener;
import com.dorlevel.futc.homework.uitl.TextTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnswerAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<CommentInfo> data = new ArrayList();
	private OnClassClickListener listener;
	/**
	 * Decoded and rounded once in the constructor, then set on every row's portrait.
	 */
	private Bitmap bitmap;
	private AsyncImageGetter getter;
	/**
	 * Editor and send-button visibility per comment id, holding View.GONE or View.VISIBLE.
	 */
	private Map<String, Integer>map=new HashMap<String, Integer>();
	/**
	 * Trimmed draft reply per comment id, written by the text watcher and read back when a row is
	 * bound.
	 */
	private Map<String, String> state = new HashMap<String, String>();
	/**
	 * Position of the editor last touched, -1 until one is; each rebind gives focus back to that
	 * row's editor.
	 */
	private int index = -1;

	public AnswerAdapter(Context mContext, OnClassClickListener listener) {
		this.inflater = LayoutInflater.from(mContext);
		InputStream is = mContext.getResources()
				.openRawResource(R.drawable.ic_portrait);
		try {
			// The finally block closes the raw stream even if decoding throws; an IOException on
			// close is ignored.
			bitmap = BitmapFactory.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		bitmap = CommonUtil.toRoundBitmap(bitmap);
		this.listener = listener;

		getter = new AsyncImageGetter(mContext);
		// Configures the getter that every TextTask in getView receives.
		getter.setInterrpution(true);
	}

	/**
	 * Swaps the list reference without calling notifyDataSetChanged. Ids already in the maps keep
	 * their visibility and draft, and only unseen ids start as GONE with an empty draft.
	 */
	public void setData(List<CommentInfo> list) {
		this.data = list;
		
		int size = list.size();
		for (int i = 0; i < size; i++) {
			if(map.get(list.get(i).id)==null){
				map.put(list.get(i).id,View.GONE);
				state.put(list.get(i).id, "");
			}
		}
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		// Returns the comment id string rather than the CommentInfo.
		return data.get(position).id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		final CommentInfo info = data.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.res_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.answer = (TextView) convertView.findViewById(R.id.answer);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			holder.et = (EditText) convertView.findViewById(R.id.et);
			holder.btn = (Button) convertView.findViewById(R.id.btn);
			holder.btn1 = (Button) convertView.findViewById(R.id.btn1);
			// The watcher is attached once per inflated row and reads the editor's tag when it
			// fires, so after recycling it writes to whichever comment the row now shows.
			holder.et.addTextChangedListener(new MyTextWathcer(holder.et));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.btn.setTag(position);
		holder.btn1.setTag(position);
		// Tags are set before the editor's setText below, because that setText fires the watcher,
		// which must store under the new row's id.
		holder.et.setTag(position);

		holder.name.setText(info.name);
		holder.time.setText(info.addDate);
		new TextTask(holder.content, info.commentContent, getter).start();
		new TextTask(holder.answer, info.content, getter).start();
		
		// Comments that already have a reply hide the reply button
		if (info.content != null && !"".equals(info.content)) {
			holder.btn.setVisibility(View.INVISIBLE);
		} else {
			holder.btn.setVisibility(View.VISIBLE);
		}

		holder.iv.setImageBitmap(bitmap);
		// The stored Integer is unboxed, so the id must already be seeded by setData or setView.
		holder.et.setVisibility(map.get(info.id));
		holder.btn1.setVisibility(map.get(info.id));
		holder.et.setText(state.get(info.id));
		if (index != -1) {
			if (index == position) {
				holder.et.requestFocus();
			}
		}
		holder.et.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View touched, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Only ACTION_UP records the position, and returning false leaves normal touch
					// and focus handling in place.
					index = Integer.valueOf(touched.getTag() + "");
				}
				return false;
			}
		});
		holder.btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clicked) {
				final int index = Integer.valueOf(clicked.getTag() + "");
				// GONE becomes VISIBLE and any other value becomes GONE; notifyDataSetChanged then
				// rebinds every row from the map.
				if(map.get(data.get(index).id)==View.GONE){
					map.put(data.get(index).id, View.VISIBLE);
				}else{
					map.put(data.get(index).id, View.GONE);
				}
				notifyDataSetChanged();
			}
		});
		holder.btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clicked) {
				final int index = Integer.valueOf(clicked.getTag() + "");
				// Sends the trimmed draft for that row, which is an empty string if nothing was
				// typed.
				listener.onClassClick(state.get(data.get(index).id), data.get(index).id);
			}
		});

		return convertView;
	}

	private class ViewHolder {
		public TextView name, time, content, answer;
		public ImageView iv;
		public EditText et;
		public Button btn, btn1;
	}

	
	private class MyTextWathcer implements TextWatcher {

		View v;

		public MyTextWathcer(View v) {
			this.v = v;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			final int index = Integer.valueOf(v.getTag() + "");
			// Stores the trimmed text, so "  ok " is kept as "ok".
			state.put(data.get(index).id, editable.toString().trim());
		}
	}


	public void setView(String id) {
		// Hides that comment's editor and clears its draft; the caller must refresh the list for
		// the change to show.
		map.put(id, View.GONE);
		state.put(id, "");
	}
	
}
