/*
 * Binds each web-app template to a list row with its name, description, two preview images and a
 * choose button, and wires four actions (QR code, URL, share, detail) that only proceed once that
 * template is the user's chosen one and the shared appSelectedTemplate field has been filled.
 * Choosing a template goes through WebAppManager.chooseTemplate, which reports back on the Handler
 * passed in here. Before that call, the choose button clears appSelectedTemplate, so until it is
 * set again the four actions show a wait message instead of opening anything.
 */
package com.welveto.module.webapp.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welveto.MiaomutongApp;
import com.welveto.R;
import com.welveto.module.share.ShareUtils;
import com.welveto.module.vipcenter.view.PayVipAliActivity;
import com.welveto.module.webapp.manager.WebAppManager;
import com.welveto.module.webapp.model.WebAppShare;
import com.welveto.module.webapp.model.WebAppTemplate;
import com.welveto.module.webapp.view.WebAppDetailActivity;
import com.welveto.module.webapp.view.WebAppQR2Activity;
import com.welveto.module.webapp.view.WebAppURLActivity;

import java.util.List;

@SuppressWarnings("deprecation")
public class WebAppListAdapter extends BaseAdapter {
	/**
	 * Backing data, kept by reference and not copied; getCount treats null as empty, but getItem
	 * and getView expect a non-null list.
	 */
	private List<WebAppTemplate> lists;
	private Context context;
	/**
	 * Handler handed to WebAppManager.chooseTemplate, so the caller receives
	 * MSG_CHOOSE_TEMPLATE_SUCCESS or MSG_NETWORK_ERRO for a choice made in this list.
	 */
	private Handler mHandler;

	public WebAppListAdapter(Context context, Handler mHandler,
			List<WebAppTemplate> lists, int w, int h) {
		super();
		this.context = context;
		this.mHandler = mHandler;
		this.lists = lists;
	}

	@Override
	public int getCount() {
		return lists != null ? lists.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Standard view-holder reuse: a fresh row inflates the layout and caches its child views
		// in a Holder tag, and a recycled row reuses that tag, so all text, images and listeners
		// below are reset on every bind.
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_webapp, null);
			holder = new Holder();
			holder.tvName = (TextView) convertView
					.findViewById(R.id.item_webapp_tvName);
			holder.image1 = (ImageView) convertView.findViewById(R.id.image1);
			holder.image2 = (ImageView) convertView.findViewById(R.id.image2);
			holder.tvQR2 = (TextView) convertView
					.findViewById(R.id.item_webapp_tvQR2);
			holder.tvUrl = (TextView) convertView
					.findViewById(R.id.item_webapp_tvUrl);
			holder.tvShare = (TextView) convertView
					.findViewById(R.id.item_webapp_tvShare);
			holder.tvDetail = (TextView) convertView
					.findViewById(R.id.item_webapp_tvDetail);
			holder.tvMsg = (TextView) convertView
					.findViewById(R.id.item_webapp_tvMsg);
			holder.btnChouse = (Button) convertView
					.findViewById(R.id.item_webapp_btnChouse);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The listeners below capture this position, and they are replaced on each bind, so a
		// recycled row never acts on the item it showed before.
		final WebAppTemplate webapp = lists.get(position);
		holder.tvName.setText(webapp.getName());
		holder.tvMsg.setText(webapp.getDescription());
		// getTemplateImg must hold at least two resource ids, because indexes 0 and 1 are both
		// read.
		holder.image1.setImageBitmap(BitmapFactory.decodeResource(context
				.getResources(), webapp.getTemplateImg()[0]));
		holder.image2.setImageBitmap(BitmapFactory.decodeResource(context
				.getResources(), webapp.getTemplateImg()[1]));
		// Label choice: if useTemplateId equals the item id, the row reads as already selected;
		// otherwise a VIP template gets the VIP label and any other gets the plain choose label.
		holder.btnChouse.setText(webapp.getUseTemplateId() == webapp.getId() ? "已经选中"
				: webapp.isVip() ? "VIP专享" : "选择");
		holder.btnChouse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Free templates, or any user whose roleId is 2, may choose directly; everyone
				// else gets a dialog whose positive button opens PayVipAliActivity.
				if (!webapp.isVip()
						|| MiaomutongApp.userInfo.getRoleId() == 2) {
					// Cleared before the request so the QR, URL, share and detail actions wait
					// until the selected template is loaded again.
					MiaomutongApp.appSelectedTemplate = null;
					WebAppManager.getInstance(context).chooseTemplate(mHandler,
							lists.get(position));
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setMessage("您还不是苗讯通VIP会员，开通VIP会员享有更多企业微官网模板使用特权。");
					builder.setTitle("提示");
					builder.setPositiveButton("开通会员",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									context.startActivity(new Intent(context,
											PayVipAliActivity.class));
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
			}
		});
		holder.tvQR2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Two gates shared by all four actions: the row must be the chosen template
				// (useTemplateId == id), and appSelectedTemplate must be non-null; the first
				// failure shows the "select first" toast, the second the "wait" toast.
				if (lists.get(position).getUseTemplateId() == lists.get(
						position).getId()) {
					if (MiaomutongApp.appSelectedTemplate != null) {
						Intent intent = new Intent(context,
								WebAppQR2Activity.class);
						intent.putExtra("name", lists.get(position).getName());
						context.startActivity(intent);
					} else {
						Toast.makeText(context, "请等待模版初始化。",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "请先选用当前模版。", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		holder.tvUrl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (lists.get(position).getUseTemplateId() == lists.get(
						position).getId()) {
					if (MiaomutongApp.appSelectedTemplate != null) {
						Intent intent = new Intent(context,
								WebAppURLActivity.class);
						intent.putExtra("name", lists.get(position).getName());
						intent.putExtra("url", lists.get(position)
								.getTemplateUrl());
						context.startActivity(intent);
					} else {
						Toast.makeText(context, "请等待模版初始化。",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "请先选用当前模版。", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		holder.tvShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (lists.get(position).getUseTemplateId() == lists.get(
						position).getId()) {
					if (MiaomutongApp.appSelectedTemplate != null) {
						// Cache file name joins userInfoId and webTemplateId with no separator,
						// e.g. 12 and 5 give "125", so the image path becomes external storage +
						// "/miaomutongCache/125.png".
						String name = "";
						name += MiaomutongApp.appSelectedTemplate
								.getUserInfoId();
						name += MiaomutongApp.appSelectedTemplate
								.getWebTemplateId();
						WebAppShare share = new WebAppShare();
						String shareUrl = MiaomutongApp.appSelectedTemplate
								.getCodeUrl();
						// Share text is the user's name, a fixed promotional sentence and the
						// codeUrl of the selected template; the same string is used as both text
						// and title.
						String share_content = new StringBuilder(
								String.valueOf(MiaomutongApp.userInfo.getName())).append(
								"的苗讯通微网站，可以免费查看浏览咱苗圃的所有苗木信息！我正在使用苗讯通免费发布浏览苗木信息！")
								.append(shareUrl).toString();
						share.setImageUrl(new StringBuilder(Environment
								.getExternalStorageDirectory().getAbsolutePath())
								.append("/miaomutongCache/").append(name)
								.append(".png").toString());
						share.setText(share_content);
						share.setWebAppUrl(shareUrl);
						share.setTitle(share_content);
						ShareUtils.showShareWeb(context, share);
					} else {
						Toast.makeText(context, "请等待模版初始化。",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "请先选用当前模版。", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		holder.tvDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (lists.get(position).getUseTemplateId() == lists.get(
						position).getId()) {
					if (MiaomutongApp.appSelectedTemplate != null) {
						Intent intent = new Intent(context,
								WebAppDetailActivity.class);
						intent.putExtra("title", "微官网");
						intent.putExtra("url", lists.get(position)
								.getTemplateUrl());
						context.startActivity(intent);
					} else {
						Toast.makeText(context, "请等待模版初始化。",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "请先选用当前模版。", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's child views once per inflated row so findViewById runs only on first
	 * creation.
	 */
	class Holder {
		HorizontalScrollView imgViewGroup;
		ImageView image1;
		ImageView image2;
		TextView tvName;
		TextView tvQR2;
		TextView tvUrl;
		TextView tvShare;
		TextView tvDetail;
		TextView tvMsg;
		Button btnChouse;
	}
}
