/*
 * Binds a list of UCarInfo records to list rows. getView inflates a row layout once, caches its
 * child views in a ViewHolder stored as the row's tag, and on reuse only refills the text and
 * image. getCount reads the same list object the caller passed in, so items the caller adds to
 * that list show up after notifyDataSetChanged.
 */
package com.zalraria.android.bl.ucar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bl.ucar.bean.UCarInfo;
import com.zalraria.android.common.DateUtils;
import com.zalraria.android.http.HttpBaseCls;

import java.util.List;

public class UCarListAdapter extends ArrayAdapter<UCarInfo>{
    //上下文
    Context context;
    //界面布局
    int resource;
    //ListView中显示的数据
    List<UCarInfo> data;

    LayoutInflater inflater;

    public UCarListAdapter(Context context, int resource,List<UCarInfo> data) {
        super(context, resource, data);
        this.context = context;
        this.resource = resource;
        this.data = data;
    }

    /**
     * Counts from the caller's list reference directly, so the row count follows whatever the
     * owning fragment has added to that list.
     */
    @Override
    public int getCount() {
        return data.size();
    }
    //getview是整个Adapter中的核心，它决定了item内容的显示，显示内容依赖于界面布局和数据；
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            //1. 参数1表示 程序的包上下文  通过from 直接获取上下文的 服务  服务的作用：可以通过该服务 使用指定的布局生成一个view
            //2. 参数2表示 采用那个布局文件 里面是一个数字
            //3. 参数3 表示 要不要让item对应的view对象添加到 参数3对应的对象中【viewGroup】
            inflater = LayoutInflater.from(context);
            // attachToRoot is false because the ListView attaches the row itself; passing parent
            // still lets the row's layout params resolve.
            convertView = inflater.inflate(resource, parent, false);

            holder = new ViewHolder();
            holder.imageView = (NetworkImageView) convertView.findViewById(R.id.imageView);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.buyDay = (TextView) convertView.findViewById(R.id.buyDay);
            holder.mileage = (TextView) convertView.findViewById(R.id.mileage);
            holder.city = (TextView) convertView.findViewById(R.id.city);
            holder.releaseDay = (TextView) convertView.findViewById(R.id.releaseDay);
            holder.cntview = (TextView) convertView.findViewById(R.id.cntview);

            // Storing the holder as the tag lets a recycled row skip the findViewById lookups in
            // the else branch.
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        UCarInfo item = data.get(position);

        // A null Transmission becomes an empty string, so Brand A, CarStyle B, CarModel C, no
        // transmission and Color red give "ABC  red" with two spaces.
        holder.title.setText(item.Brand + item.CarStyle + item.CarModel + " " + (item.Transmission == null ? "" : item.Transmission) +  " " + item.Color);
        // Price is a double, so 12.5 shows as 12.5万 and 12 as 12.0万; Mileage below follows the
        // same rule.
        holder.price.setText(item.Price + "万");
        if(item.BuyDay != null){
            holder.buyDay.setText(DateUtils.Format(item.BuyDay, "yyyy年MM月"));
        }else{
            // Cleared explicitly because a reused row still holds the previous item's date.
            holder.buyDay.setText("");
        }
        holder.mileage.setText(item.Mileage + "万公里");
        holder.city.setText(item.City);
        if(item.ReleaseDate != null){
            holder.releaseDay.setText(DateUtils.Format(item.ReleaseDate, "yyyy.MM.dd"));
        }else{
            holder.releaseDay.setText("");
        }
        // Concatenating with an empty string passes text; TextView.setText(int) would treat the
        // count as a resource id.
        holder.cntview.setText(item.CntReview +"");
        // Only the first URL is loaded; a null or empty list sets the placeholder so a recycled
        // row doesn't keep the prior item's picture.
        if (item.ImgUrlList != null && item.ImgUrlList.size() > 0) {
            HttpBaseCls.LoadImagFromServer(context, item.ImgUrlList.get(0), holder.imageView);
        }else{
            holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ucar_list_nopic));
        }

        return convertView;
    }

    //每个中item中的内容
    class ViewHolder{
        NetworkImageView imageView;
        TextView title;
        TextView price;
        TextView buyDay;
        TextView mileage;
        TextView city;
        TextView releaseDay;
        TextView cntview;
    }
}
