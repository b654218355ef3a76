/*
 * Shows a form with a URL field, a decode button, an info text view and a radio group with title
 * and id options. The button shows a toast that depends on which radio option is checked.
 * decodeHtml fetches the page at the entered URL with Jsoup on a new thread, reads the
 * "title_wrapper" elements, and posts the parsed text to tvInfo on the UI thread.
 */
package com.echo.keepwatch.activity;

import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.echo.keepwatch.R;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class ProvideMovieActivity extends BaseActivity {
	private TextInputEditText tietUrl;
	private Button btnDecode;
	private TextView tvInfo;
	private RadioGroup rgType;
	private AppCompatRadioButton rbTitle;
	private AppCompatRadioButton rbId;

	@Override
	public View setContentView() {
		setTitle("添加影视信息");
		View view = View.inflate(activity, R.layout.activity_provide_movie, null);
		initView(view);
		return view;
	}

	private void initView(View view){
		tietUrl = view.findViewById(R.id.tietUrl);
		btnDecode = view.findViewById(R.id.btnDecode);
		tvInfo = view.findViewById(R.id.tvInfo);
		rgType = view.findViewById(R.id.rgType);
		rbTitle = view.findViewById(R.id.rbTitle);
		rbId = view.findViewById(R.id.rbId);
		btnDecode.setOnClickListener(v -> {
			// Any state other than the title button being checked, including no selection, takes
			// the id branch.
			if(rgType.getCheckedRadioButtonId() == rbTitle.getId()){
				Toast.makeText(activity, "标题", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(activity, "id", Toast.LENGTH_SHORT).show();
			}
		});
	}
	private void decodeHtml(){
		String url = tietUrl.getText().toString();
		// An empty URL starts no thread.
		if(url != null && url.length() > 0){
			// Jsoup.connect(...).get() does network I/O, which Android does not allow on the main
			// thread, so it runs on a separate thread.
			new Thread(() -> {
				try {
					Document doc = Jsoup.connect(url).get();
					Elements ele =  doc.getElementsByClass("title_wrapper");
					if(ele != null){
						Elements txtEle = ele.select("h1");
						Elements titleEle = txtEle.select("span");
						Elements landEle = txtEle.select("span>a");
						ele.select("div");
						// View updates must happen on the UI thread, so the parsed elements are
						// passed back through runOnUiThread.
						runOnUiThread(() -> {
							String title = txtEle.text();
							// When the heading text ends with its span's text, that span text and
							// any parentheses are removed, leaving the title part of the heading.
							if(title != null && title.endsWith(titleEle.text())){
								title = title.replaceAll(titleEle.text(), "").replaceAll("\\(","").replaceAll("\\)","");
							}
							tvInfo.setText("英文名称：" + title + "\n年份：" + landEle.text() + "\n解析结果：" + ele.text());
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}).start();
		}
	}
}
