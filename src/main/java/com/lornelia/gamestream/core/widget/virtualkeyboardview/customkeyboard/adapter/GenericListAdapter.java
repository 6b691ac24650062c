/*
 * Backs an AdapterView with an in-memory list, inflating one row layout per item and passing each
 * row to the subclass's convert method for binding. Row views are recycled. A ViewHolder is stored
 * as each row's tag and caches child views by id, so later binds skip findViewById. Each mutator
 * changes the backing list and then calls notifyDataSetChanged. Resource helpers use the
 * constructor's Context, and child clicks are routed with the row position captured at bind time.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.customkeyboard.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lornelia.gamestream.core.R;

import java.util.ArrayList;
import java.util.List;

public abstract class GenericListAdapter<T> extends BaseAdapter {

	private LayoutInflater inflater;
	private ViewGroup parent;
	/**
	 * Owned by the adapter. getDatas hands out this same list, so edits made through it bypass
	 * notifyDataSetChanged.
	 */
	private ArrayList<T> datas;
	private int layoutRes;
	private Context context;

	public GenericListAdapter(Context context, int layoutRes) {
		this.inflater = LayoutInflater.from(context);
		this.datas = new ArrayList<T>();
		this.layoutRes = layoutRes;
		this.context=context;
	}
	//dp转像素
	public int dp(int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 3dp at density
		// 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5.
		return (int) (dp * density + 0.5f);
	}

	//dimen转像素
	public int dimen(int resId) {
		return context.getResources().getDimensionPixelSize(resId);
	}
	public int px(int resId) {
		return context.getResources().getDimensionPixelSize(resId);
	}
	public int color(int resId) {
		return ContextCompat.getColor(context, resId);
	}
	public String getString(int resId) {
		return context.getResources().getString(resId);
	}
	public Context getContext() {
		return context;
	}
	public Drawable drawable(int resId) {
		Drawable d = ContextCompat.getDrawable(context, resId);
		// setCompoundDrawables draws nothing without bounds, so bounds are set here to the
		// drawable's intrinsic size.
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		return d;
	}
	public Drawable drawable(Bitmap bitmap){
		Drawable d=new BitmapDrawable(context.getResources(),bitmap);
		d.setBounds(0,0,d.getIntrinsicWidth(),d.getIntrinsicHeight());
		return d;
	}

	public void setDatas(List<T> list) {
		// The items are copied into the owned list, so later changes to the caller's list do not
		// reach the adapter.
		datas.clear();
		datas.addAll(list);
		notifyDataSetChanged();
	}

	public void addDatas(List<T> list) {
		datas.addAll(list);
		notifyDataSetChanged();
	}

	public ArrayList<T> getDatas() {
		return datas;
	}
	public void addData(T t){
		datas.add(t);
		notifyDataSetChanged();
	}
	public T getData(int position){
		return datas.get(position);
	}

	public void removeData(int position){
		datas.remove(position);
		notifyDataSetChanged();
	}
	public void clearData(){
		datas.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// attachToRoot is false because the AdapterView attaches the row itself. Passing the
			// parent still lets the root's layout params be resolved.
			convertView = inflater.inflate(layoutRes, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A position past the end of the data yields a null item, so convert must accept null.
		T t = position<datas.size()?datas.get(position):null;
		// A recycled holder may have shown another row, so the position is refreshed on every bind
		// before convert reads it.
		holder.position = position;
		// Only the latest parent is kept. getParent returns null until the first row is bound.
		this.parent = parent;
		convert(holder, t, position);
		return convertView;
	}

	public ViewGroup getParent() {
		return parent;
	}

	public abstract void convert(ViewHolder holder, T t, int position);

	public interface OnItemClickListener2 {
	    void onClick(View convertView, int position);
    }

	public static class ViewHolder implements View.OnClickListener {

		private View convertView;
		int position;
		private SparseArray<View> views;

		public ViewHolder(View convertView) {
			views = new SparseArray<View>();
			this.convertView = convertView;
		}
		public View getConvertView() {
			return convertView;
		}

		@SuppressWarnings("unchecked")
		public <U extends View> U getView(int id) {
			// The first lookup per id calls findViewById and caches the result. A null result is
			// cached as well, and since get returns null it is looked up again next time.
			View view = views.get(id);
			if (view == null) {
				view = convertView.findViewById(id);
				views.put(id, view);
			}
			return (U) view;
		}

		public TextView getTextView(int id) {
			return (TextView) getView(id);
		}

		public ImageView getImageView(int id) {
			return (ImageView) getView(id);
		}

		public Button getButton(int id) {
			return (Button) getView(id);
		}
		public CompoundButton getCheckBox(int id) {
			return (CompoundButton) getView(id);
		}

		public void setOnClickListener(int id, OnItemClickListener2 listener) {
			// The tag is stored under a key so the child's plain tag stays free. The position is
			// captured now, so this must be called inside convert after the position has been
			// refreshed.
			getView(id).setTag(R.id.dl_tag_first, new ClickTag(position, listener));
			getView(id).setOnClickListener(this);
		}

		private static class ClickTag {
			int position;
			OnItemClickListener2 listener;

			public ClickTag(int position, OnItemClickListener2 listener) {
				this.position = position;
				this.listener = listener;
			}
		}

		@Override
		public void onClick(View v) {
			// The holder is the one listener for all of its children and dispatches according to
			// the tag on the clicked view.
			ClickTag tag = (ClickTag) v.getTag(R.id.dl_tag_first);
			if (tag != null && tag.listener != null) {
				tag.listener.onClick(v,tag.position);
			}
		}

	}

}
