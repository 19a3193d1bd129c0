package com.calretix.FolderMusic;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

public class ListPlayAdapter extends ArrayAdapter<String> {
	List<String> child;

	boolean[] checked;
	boolean[] color;
	LayoutInflater li;
	Drawable noImg;

	// 생성자
	public ListPlayAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
		li = (LayoutInflater) ListPlay.mThis.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.child = objects;
		
		this.checked = new boolean[getCount()];
		this.color = new boolean[getCount()];
		
		noImg = ContextCompat.getDrawable(ListPlay.mThis, R.drawable.no_album);
	}

	// 크기를 지정
	public int getCount() {
		return this.child.size();
	}

	// 아이템을 얻는다
	public String getItem(int position) {
		return this.child.get(position);
	}

	// ViewHolder 패턴
	static class ViewHolder {
		CheckBox cCheck;
		ImageView icon;
		TextView tvTitle;
		TextView tvArt;
	}

	// View를 얻는다 여기서 실질적으로 내용을 만들어 줄 수 있다...
	/**
	 * View이 표시된 시점에 호출된다. 즉 만일 스크롤이 발생되서 어떤 아이템이 보여지게 되었을 때 불려진다. ListView가
	 * 리스트 아이템 뷰를 표시할때는 convertView를 통해서 이전 데이터를 재사용해서 화면에 표시되게 해 준다. 첫번째
	 * if문이 불려졌다는 것은 예전 데이터가 없다는 것이므로 새로운 데이터를 만드는 곳이고, 두번째 else문은 이전 데이터를
	 * 가져오기만 하면되므로 holder 객체만 얻어서 내용을 바꿔주도록 한다...
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View v = convertView;
		if (v == null) {
			holder = new ViewHolder();

			v = li.inflate(R.layout.listitem, parent, false);
			holder.cCheck = v.findViewById(R.id.cCheck);
			holder.icon = v.findViewById(R.id.IconEdit);
			holder.tvTitle = v.findViewById(R.id.tvTitle);
			holder.tvArt = v.findViewById(R.id.tvArt);

			v.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.cCheck.setTag("" + position);

		String str = child.get(position);

		// 앨범 이미지
		Bitmap bitmap = ListPlay.mThis.mService.getArrListBm(position);
	
		if(bitmap == null){
			holder.icon.setImageDrawable(noImg);
		}else{
			holder.icon.setImageBitmap(bitmap);
		}
		holder.icon.setOnClickListener(view ->
	    {
	    	ListPlay.mThis.mService.moveMP3(position);
	    });	
		holder.tvTitle.setOnClickListener(view ->
	    {
	    	ListPlay.mThis.mService.moveMP3(position);
	    });	
	    holder.tvArt.setOnClickListener(view ->
	    {
	    	ListPlay.mThis.mService.moveMP3(position);

	    });	    
		// 제목
		holder.tvTitle.setText(str);
		// 아티스트
		holder.tvArt.setText(ListPlay.mThis.mService.getArtlist(position));

		holder.tvTitle.setTextColor(Common.textColor);
		holder.tvArt.setTextColor(Common.textColor);

		
		if(color[position]){			
			holder.tvTitle.setTextColor(Color.rgb(111, 130, 240));
		}

		int[][] states = new int[][] {
		    new int[] { android.R.attr.state_checked }, // checked
		    new int[] {-android.R.attr.state_checked }, // unchecked
		};

		int[] colors = new int[] {
				Common.textColor,
				Common.textColor
		};
		ColorStateList mCSL = new ColorStateList(states, colors);
		holder.cCheck.setButtonTintList(mCSL);
		holder.cCheck.setChecked(checked[position]);
		holder.cCheck.setOnCheckedChangeListener((v1, isChecked) -> {
			v1.setVisibility(View.GONE);
		    int i   = Integer.parseInt(v1.getTag()+"");
		    checked[i] = isChecked;
		    if(isChecked){
		        ListPlay.alCheck.put(i+"", i+"");
		    }else{
		        ListPlay.alCheck.remove(i+"");
		    }
			v1.setVisibility(View.VISIBLE);
		});

		return v;
	}
}
