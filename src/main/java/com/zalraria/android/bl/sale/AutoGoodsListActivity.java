/*
 * Lists goods for sale page by page, with an optional category and keyword filter, and opens
 * detail, cart or order screens from it. loadMoreDate sends the current cursor and filters, and
 * appends each reply to the shared list that the inner adapter shows. The category chooser, search
 * button and cancel button change a filter and then restart paging by clearing the rows and the
 * cursor before loading. A reply is used only if the cursor and filters still match those it was
 * requested with. Failed requests end the list view's loading state through onErrorResponse.
 */
package com.zalraria.android.bl.sale;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.reflect.TypeToken;
import com.zalraria.android.activity.WithBackFunActivity;
import com.zalraria.android.activityitem.listview.ZalrariaListView;
import com.zalraria.android.baocun.R;
import com.zalraria.android.bean.KeyValueBean;
import com.zalraria.android.bean.ResponseCls;
import com.zalraria.android.bl.sale.bean.GoodsItem;
import com.zalraria.android.fm.activities.bean.AccountInfo;
import com.zalraria.android.http.HttpBaseCls;
import com.zalraria.android.http.HttpWithSession;
import com.zalraria.android.http.ListenerAfterLogin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class AutoGoodsListActivity extends WithBackFunActivity implements Response.ErrorListener {
    LinearLayout llCategory;
    ImageView imageViewHeader;
    RelativeLayout rlKeyword;
    TextView textViewCancel;
    ImageView imageViewSearch;
    EditText editTextKeyword;
    List<GoodsItem> list = new ArrayList<GoodsItem>();
    TextView textViewCategory;
    LinearLayout llShoppingCart;
    LinearLayout llMyOrder;
    private ZalrariaListView lv;
    private AutoGoodsListAdapter adapter;
    /**
     * Sent as the pageSize parameter on every list request; the number of items appended depends
     * on how many the reply actually holds.
     */
    private int pageSize = 10;//每次加载数量
    /**
     * Sent as OlderThanMe; an empty value means the next request starts from the first page, which
     * is why every filter change clears it before loading.
     */
    private String goodsIDOfOldest = "";//上次加载的最后一组ID
    /**
     * Set once from the first item of the first non-empty page and not cleared by any code here;
     * it is read only by its own blank check.
     */
    private String goodsIDOfLastest = "";//上次加载的第一组ID
    /**
     * Empty means no filter: loadMoreDate adds the keyword and CategoryNo parameters only when
     * they are not blank.
     */
    private String keyword = "";
    private String CategoryNo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_sale_list);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_sale_list_title);
        llCategory = (LinearLayout) findViewById(R.id.llCategory);
        imageViewHeader = (ImageView) findViewById(R.id.imageViewHeader);
        rlKeyword = (RelativeLayout) findViewById(R.id.rlKeyword);
        textViewCancel = (TextView) findViewById(R.id.textViewCancel);
        imageViewSearch = (ImageView) findViewById(R.id.imageViewSearch);
        editTextKeyword = (EditText) findViewById(R.id.editTextKeyword);
        textViewCategory = (TextView) findViewById(R.id.textViewCategory);
        llShoppingCart = (LinearLayout) findViewById(R.id.llShoppingCart);
        llMyOrder = (LinearLayout) findViewById(R.id.llMyOrder);

        lv = (ZalrariaListView) this.findViewById(R.id.lv);
        // The adapter wraps the same list object that loadMoreDate appends to, so calling
        // notifyDataSetChanged after the list changes is enough to refresh the rows.
        adapter = new AutoGoodsListAdapter(this, R.layout.activity_sale_list_item, list);
        lv.setAdapter(adapter);
        // Loads the first page. goodsIDOfOldest is still empty, so no OlderThanMe cursor is sent.
        loadMoreDate();

        //选择分类
        llCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ProgressDialog progressDialog = ProgressDialog.show(AutoGoodsListActivity.this, "请稍后...", "正在加载...");
                Map<String, String> params = new HashMap<String, String>();

                HttpWithSession.BeanRequest(AutoGoodsListActivity.this, "/Sale/GetCategory", params,
                        new Response.Listener<List<KeyValueBean>>() {
                            @Override
                            public void onResponse(final List<KeyValueBean> data) {
                                progressDialog.dismiss();
                                // An empty category reply shows no chooser and leaves the current
                                // filter and rows as they are.
                                if (data.size() > 0) {
                                    List<String> tmp = new ArrayList<String>();
                                    for (KeyValueBean item : data) {
                                        tmp.add(item.value);
                                    }
                                    // Labels are copied in the reply's order, so the index the
                                    // chooser reports picks both the label here and the matching
                                    // key in data.
                                    final String[] categoryArray = tmp.toArray(new String[0]);

                                    new AlertDialog.Builder(AutoGoodsListActivity.this)
                                            .setTitle("请点击选择类别")
                                            .setItems(categoryArray, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    CategoryNo = data.get(which).key;
                                                    textViewCategory.setText(categoryArray[which]);

                                                    // Choosing a category restarts paging: the rows are
                                                    // emptied, the cursor is cleared and the first page
                                                    // is requested with the new CategoryNo; any keyword
                                                    // filter stays in force.
                                                    list.clear();
                                                    adapter.notifyDataSetChanged();
                                                    goodsIDOfOldest = "";
                                                    loadMoreDate();
                                                }
                                            })
                                            .show();
                                }
                            }
                        }, progressDialog
                        , new TypeToken<ResponseCls<List<KeyValueBean>>>() {
                }.getType());
            }
        });
        //点搜索按钮
        imageViewHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlKeyword.setVisibility(View.VISIBLE);
            }
        });
        //点取消按钮
        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlKeyword.setVisibility(View.GONE);
                // Hiding the search bar reloads only when a keyword was in force; with no keyword
                // the current rows already match.
                if (StringUtils.isNotBlank(keyword)) {
                    keyword = "";
                    list.clear();
                    adapter.notifyDataSetChanged();
                    goodsIDOfOldest = "";
                    loadMoreDate();
                }
            }
        });
        //点查询按钮
        imageViewSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input is ignored, so the previous keyword and rows stay; a new keyword
                // restarts paging from the first page, the same way a category change does.
                if (StringUtils.isNotBlank(editTextKeyword.getText().toString())) {
                    keyword = editTextKeyword.getText().toString();
                    list.clear();
                    adapter.notifyDataSetChanged();
                    goodsIDOfOldest = "";
                    loadMoreDate();
                }
            }
        });

        lv.setonLoadMoreListener(new ZalrariaListView.OnLoadMoreListener() {
            //点击加载更多时要加载的数据
            public void onRefresh() {
                loadMoreDate();
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent();
                // The row position is reduced by one before it indexes list, so list view
                // positions are taken to run one ahead of list indices; the item's ID goes to the
                // detail screen as the "ID" extra.
                intent.putExtra("ID", list.get(position - 1).ID);
                intent.setClass(AutoGoodsListActivity.this,
                        AutoGoodsDetailActivity.class);
                startActivity(intent);
            }
        });
        llShoppingCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is registered before DoRequestAfterLogin is called, so the cart
                // screen opens from the AccountInfo callback and not directly.
                setAfterLoginListenner(new ListenerAfterLogin() {
                    @Override
                    public void onResponse(AccountInfo response) {
                        Intent intent = new Intent();
                        intent.setClass(AutoGoodsListActivity.this,
                                ShoppingCartActivity.class);
                        startActivity(intent);
                    }
                });
                HttpWithSession.DoRequestAfterLogin(AutoGoodsListActivity.this, null);
            }
        });
        llMyOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAfterLoginListenner(new ListenerAfterLogin() {
                    @Override
                    public void onResponse(AccountInfo response) {
                        Intent intent = new Intent();
                        intent.setClass(AutoGoodsListActivity.this,
                                MyOrderActivity.class);
                        startActivity(intent);
                    }
                });
                HttpWithSession.DoRequestAfterLogin(AutoGoodsListActivity.this, null);
            }
        });
    }

    /**
     * Builds the parameters from the current cursor and filters and returns the shared list at
     * once; the new page arrives later in the callback, so the returned list does not yet hold it.
     */
    private List<GoodsItem> loadMoreDate() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("pageSize", String.valueOf(pageSize));
        if (StringUtils.isNotBlank(goodsIDOfOldest)) {
            params.put("OlderThanMe", goodsIDOfOldest);
        }
        if (StringUtils.isNotBlank(keyword)) {
            params.put("keyword", keyword);
        }
        if (StringUtils.isNotBlank(CategoryNo)) {
            params.put("CategoryNo", CategoryNo);
        }
        // The cursor and filters this page is for; a reply that arrives after they changed (a new
        // filter, or the same page already added) is left out.
        final List<String> asked = Arrays.asList(goodsIDOfOldest, keyword, CategoryNo);
        HttpWithSession.BeanRequest(this, "/Sale/GetGoodsList", params,
                new Response.Listener<List<GoodsItem>>() {

                    @Override
                    public void onResponse(final List<GoodsItem> response) {
                        // Example: a first page with no filters is in flight, so asked is ["", "",
                        // ""]; the user picks category C1, the current triple becomes ["", "",
                        // "C1"], and the old reply is dropped. Likewise, two load-more calls sent
                        // with cursor 40 both carry 40; the first reply moves the cursor on, so
                        // the second reply no longer matches.
                        if (response != null && response.size() > 0
                                && asked.equals(Arrays.asList(goodsIDOfOldest, keyword, CategoryNo))) {
                            list.addAll(response);

                            // The last item's ID becomes the cursor: if a page ends with ID 31,
                            // the next request sends OlderThanMe=31.
                            goodsIDOfOldest = response
                                    .get(response.size() - 1).ID;

                            if (StringUtils.isBlank(goodsIDOfLastest)) {
                                goodsIDOfLastest = response.get(0).ID;
                            }
                        }
                        // These also run for an empty or discarded reply, so the list view leaves
                        // its loading state once any reply arrives.
                        adapter.notifyDataSetChanged();
                        lv.onLoadMoreComplete();
                    }
                }, null
                , new TypeToken<ResponseCls<List<GoodsItem>>>() {
        }.getType());

        return list;
    }

    /**
     * Row adapter over the activity's goods list; getCount reads the same list object that the
     * activity fills.
     */
    class AutoGoodsListAdapter extends ArrayAdapter<GoodsItem> {

        Context context;
        int resource;
        List<GoodsItem> data;
        LayoutInflater inflater;

        public AutoGoodsListAdapter(Context context, int layoutResourceId,
                                    List<GoodsItem> data) {
            super(context, layoutResourceId, data);
            this.context = context;
            this.resource = layoutResourceId;
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        /**
         * holder
         */
        class ViewHolder {
            NetworkImageView imageView;
            TextView title;
            TextView priceOld;
            TextView realprice;
            TextView rateReview;
            TextView cntReview;
            TextView textViewSalerName;

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            int viewType = getItemViewType(position);
            // Rows are inflated and their child views looked up only once; recycled rows get their
            // holder back from the view's tag, which is why the tag is set on a new row.
            if (convertView == null) {

                inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(this.resource, parent, false);

                holder = new ViewHolder();
                holder.imageView = (NetworkImageView) convertView.findViewById(R.id.imageView);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.priceOld = (TextView) convertView.findViewById(R.id.priceOld);
                holder.realprice = (TextView) convertView.findViewById(R.id.realprice);
                holder.rateReview = (TextView) convertView.findViewById(R.id.rateReview);
                holder.cntReview = (TextView) convertView.findViewById(R.id.cntReview);
                holder.textViewSalerName = (TextView) convertView.findViewById(R.id.textViewSalerName);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            GoodsItem item = data.get(position);

            // Numeric fields are joined with an empty string to turn them into text for setText.
            holder.title.setText(item.BrandName + "  " + item.Description);
            holder.priceOld.setText(item.GetOriginalPrice() + "");
            holder.realprice.setText(item.GetPromotionPrice());
            holder.rateReview.setText(item.Rank + "");
            holder.cntReview.setText("(" + item.CntReview + ")");
            holder.textViewSalerName.setText(item.SalerName);


            // A blank image URL shows the bundled no-picture drawable; setting it also replaces
            // whatever image a recycled row still shows.
            if (StringUtils.isNotBlank(item.ImgURL)) {
                HttpBaseCls.LoadImagFromServer(context, item.ImgURL, holder.imageView);
            } else {
                holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ucar_list_nopic));
            }

            return convertView;
        }

    }

    /**
     * A request of this screen failed: the load-more state ends here too, so the list can load again.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        lv.onLoadMoreComplete();
    }
}
