/*
 * Shows a list of industry categories supplied by the caller and returns the chosen one's name as
 * the activity result. The category arrives as the serializable "industry" extra and feeds the
 * adapter. Tapping a row stores that row's name under "industry_category" and finishes, while the
 * back view finishes with an empty bundle. Both paths report RESULT_OK, so the caller can tell a
 * choice from a back press only by whether the key is present.
 */
package cn.com.ralrinix.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.drararel.SlateBaseActivity;
import cn.com.ralrinix.R;

public class SelectIndustryActivity extends SlateBaseActivity implements View.OnClickListener {
	@Override
	public String getPageName() {
		return SelectIndustryActivity.class.getName();
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_industry);
		ListView industryListView = (ListView) findViewById(R.id.industry_listview);
		// The cast throws ClassCastException if the extra holds another type; a missing extra
		// yields null here.
		IndustryList.ParentCategory category = (IndustryList.ParentCategory) getIntent().getSerializableExtra("industry");
		IndustryAdapter industryAdapter = new IndustryAdapter(SelectIndustryActivity.this, category);
		findViewById(R.id.industry_back).setOnClickListener(this);
		industryListView.setAdapter(industryAdapter);
		industryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Assumes the adapter's items are ParentCategory objects; this local shadows the
				// outer category.
				IndustryList.ParentCategory category = (IndustryList.ParentCategory) parent.getItemAtPosition(position);	
			    Bundle bundle = new Bundle();
			    bundle.putString("industry_category", category.name);
			    intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				
				finish();
			}
			
		});
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.industry_back) {							
		    Intent intent = new Intent();	
			// No "industry_category" key is added, so the caller's lookup of that key returns
			// null.
			Bundle bundle = new Bundle();
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
