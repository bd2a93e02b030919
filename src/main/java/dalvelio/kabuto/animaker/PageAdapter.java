/*
 * Shows each PageManager as one list row with its thumbnail, name and last-update text, inflating
 * list_row only when no recycled row is given.
 */
package dalvelio.kabuto.animaker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class PageAdapter extends ArrayAdapter<PageManager>{

	private LayoutInflater layoutInflater;

	public PageAdapter(Context context, int textViewResourceId,
			List<PageManager> objects) {
		super(context, textViewResourceId, objects);
		layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 PageManager item = getItem(position);

		 if (null == convertView) {
	          // Every field is set below on each call, so a reused row never keeps another
	          // animation's data.
	          convertView = layoutInflater.inflate(R.layout.list_row, null);
	      }
		 
		 ImageView imageView = (ImageView)convertView.findViewById(R.id.thumbnail);
		 
		 // The first call after loading decodes the thumbnail from its stored bytes.
		 imageView.setImageBitmap(item.getBitmap()); // サムネイル画像セット
		 
		 TextView textView = (TextView)convertView.findViewById(R.id.nameText);
		 textView.setText(item.getName());
		 
		 textView = (TextView)convertView.findViewById(R.id.timeText);
		 textView.setText(item.getDate());
		 
		 return convertView;

	}

}
