/*
 * Lets the user pick one program from two pages and confirm it: an FM list grouped into expandable
 * sections, and a flat news list. onCreate inflates both pages into a two-page pager. A background
 * thread then checks the controller's program data and, through a handler bound to the main
 * thread, passes it to loadList. loadList copies entry 0 into the FM list and entry 1 into the
 * news list, then restores the current selection. The chosen program lives in the controller,
 * while mSelectedId and mItemChoice mirror it for drawing rows. The FM adapter builds its rows
 * only in its constructor, so expanding a section or reloading data replaces that adapter rather
 * than notifying it.
 */
package com.pelsarix.chinabrowserhd;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelsarix.chinabrowserhd.common.DateUtil;
import com.pelsarix.chinabrowserhd.common.ToastHelper;
import com.pelsarix.chinabrowserhd.components.CustomViewPager;
import com.pelsarix.chinabrowserhd.components.sectionlistview.SectionListView;
import com.pelsarix.chinabrowserhd.controller.Controller;
import com.pelsarix.chinabrowserhd.entity.SpecialEntity;
import com.pelsarix.chinabrowserhdforchongqing.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"InflateParams", "HandlerLeak"})
public class SpecialProgramsActivity extends BaseActivity implements View.OnClickListener {
	@SuppressWarnings("unused")
	private static final String TAG = SpecialProgramsActivity.class.getSimpleName();
	
	private RadioButton mRbtnFav;
	private RadioButton mRbtnHis;
	private CustomViewPager mViewPager;
	private View mViewFM;
	private View mViewNews;
	// Page views in pager order: index 0 is the FM page and index 1 the news page. mPagerAdapter,
	// onPageSelected and the radio buttons all rely on this order.
	private List<View> mViews = new ArrayList<View>();
	private mPagerAdapter mAdapterVP;
	
	private SectionListView mListViewFM;
	private ListView mListViewNews;
	
	// Whole program data copied from the controller. Entry 0 feeds mEntitiesFM and entry 1 feeds
	// mEntitiesZX.
	private List<List<SpecialEntity>> mEntitiesAll = new ArrayList<List<SpecialEntity>>();
	private List<SpecialEntity> mEntitiesFM = new ArrayList<SpecialEntity>();
	private List<SpecialEntity> mEntitiesZX = new ArrayList<SpecialEntity>();
	
	private SectionAdapter mAdapterFM;
	private NewsAdapter mAdapterNews;
	
	// Index of the one FM section whose programs are listed, or -1 for none. Starting at 0 shows
	// the first section open.
	private int mSectionExpand = 0;
	
	// Pkid drawn as chosen in the FM list. initSelected copies only pkids above 0 into it, and the
	// news click sets it back to -1.
	private int mSelectedId = -1;
	// Check icon most recently shown. The next click hides it before showing another, so a single
	// check stays visible without redrawing every row.
	private ImageView mItemChoice;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.special_addprograms);
		
		buildComponents();
		
        // Started after buildComponents, so the list views and adapters already exist when
        // loadList runs.
        ThreadLoad load = new ThreadLoad();  
        load.start();  
	}
	
    private void buildComponents() {
    	((ImageView) findViewById(R.id.third_topbar_left_iv)).setOnClickListener(this);
    	Button confirmBtn = (Button) findViewById(R.id.third_topbar_right_btn);
    	confirmBtn.setText(getString(R.string.str_special_confirm));
    	confirmBtn.setOnClickListener(this);
    	
		mRbtnFav = (RadioButton) findViewById(R.id.third_topbar_left_rbtn);
		mRbtnHis = (RadioButton) findViewById(R.id.third_topbar_right_rbtn);
		mRbtnFav.setText(getString(R.string.str_specialmode_fm));
		mRbtnHis.setText(getString(R.string.str_specialmode_zx));
		mRbtnFav.setOnClickListener(this);
		mRbtnHis.setOnClickListener(this);
    	
    	mViewPager = (CustomViewPager) findViewById(R.id.clockfav_addfm_viewpager);
    	mViewFM = getLayoutInflater().inflate(R.layout.special_addprograms_fm, null);
        mViewNews = getLayoutInflater().inflate(R.layout.special_addprograms_news, null);
        mViews.add(mViewFM);
        mViews.add(mViewNews);
        
        mAdapterVP = new mPagerAdapter();
        mViewPager.setAdapter(mAdapterVP);
        // Keeps the radio buttons in step with swipes: page 0 checks the FM button, and any other
        // page checks the news button.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					mRbtnFav.setChecked(true);
				}else {
					mRbtnHis.setChecked(true);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
        
        mListViewFM = (SectionListView) mViewFM.findViewById(R.id.special_select_fm_listview);
        mAdapterFM = new SectionAdapter(this, R.layout.special_addprograms_fm_lvitem);
        mListViewFM.setAdapter(mAdapterFM);
        
        mListViewNews = (ListView) mViewNews.findViewById(R.id.special_select_news_listview);
        mAdapterNews = new NewsAdapter();
        mListViewNews.setAdapter(mAdapterNews);
    }
    
    // Serves the two prebuilt views from mViews, adding and removing them without inflating. Each
    // page therefore keeps its list and scroll state across swipes.
    private class mPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
            View customView = mViews.get(position);
            ((ViewPager) container).addView(customView, 0);
            return customView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page object is its own view, so a page matches only the view that instantiateItem
			// returned.
			return view.equals(object);
		}
	}
	
    // The handler is created in a field initializer, so it binds to the thread that constructs
    // ThreadLoad, which is the main thread in onCreate. handleMessage and loadList therefore run
    // where views may be touched; run() only decides whether to post. With empty program data
    // nothing is posted and both lists stay empty.
    private class ThreadLoad extends Thread {  
        private Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
            	loadList(Controller.getInstance().getProgramDatas());
            }  
        };
        
        public void run() {  
        	if (Controller.getInstance().getProgramDatas().size() > 0) {
        		mHandler.sendEmptyMessage(0);
        	}
        }  
    }  
    
	// Both lists are cleared and refilled in place, because NewsAdapter reads mEntitiesZX live and
	// SectionAdapter reads mEntitiesFM whenever it is built.
	private void loadList(List<List<SpecialEntity>> entitiesAll) {
		mEntitiesAll.clear();
		mEntitiesAll.addAll(entitiesAll);
		
		try {
			mEntitiesFM.clear();
			// If the outer list has no entry 0, get throws, the empty catch swallows it, and the
			// FM page stays cleared; entry 1 below behaves the same way. A new SectionAdapter is
			// needed because its rows exist only after its constructor runs.
			mEntitiesFM.addAll(mEntitiesAll.get(0));
			mAdapterFM = new SectionAdapter(SpecialProgramsActivity.this, R.layout.special_addprograms_fm_lvitem);
	        mListViewFM.setAdapter(mAdapterFM);
		} catch (Exception e) {
		}
        
        try {
			mEntitiesZX.clear();
			mEntitiesZX.addAll(mEntitiesAll.get(1));
	        mAdapterNews.notifyDataSetChanged();
		} catch (Exception e) {
		}
        
        // Must follow the refills, since it reads mEntitiesAll.get(1) and may rebuild the FM
        // adapter.
        initSelected();
    }
	
	// Only a selected program with pkid above 0 counts. For an FM program, e.g. one with section
	// index 2, mSectionExpand becomes 2 and the rebuilt adapter lists section 2's programs. Any
	// other type refills the news list and moves to page 1.
	private void initSelected() {
        SpecialEntity entity = Controller.getInstance().getSelectedProgram();
        if (entity != null && entity.getPkid() > 0) {
        	mSelectedId = entity.getPkid();
			if (entity.getType() == SpecialEntity.TYPE_FM) {
				// generateDataset compares mSectionExpand with each section's position in
				// mEntitiesFM, while getView compares it with getSectionIndex. The opened section
				// and the highlighted header agree when each section index equals its position.
				mSectionExpand = entity.getSectionIndex();
				mAdapterFM = new SectionAdapter(this, R.layout.special_addprograms_fm_lvitem);
				mListViewFM.setAdapter(mAdapterFM);
			}else {
	        	mEntitiesZX.clear();
				mEntitiesZX.addAll(mEntitiesAll.get(1));
		        mAdapterNews.notifyDataSetChanged();
		        mViewPager.setCurrentItem(1);
			}
		}
	}
    
    @Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.third_topbar_left_iv:
				finish();
				break;
				
			// Confirm needs a program already stored in the controller. RESULT_OK carries no
			// extras, so the caller reads the choice from the controller.
			case R.id.third_topbar_right_btn:
				if (Controller.getInstance().getSelectedProgram() == null) {
					ToastHelper.makeText(this, R.string.str_special_please_select_program, ToastHelper.LENGTH_SHORT).show();
				}else {
					setResult(RESULT_OK);
					finish();
				}
				break;
			
			// Smooth-scrolls the pager; onPageSelected then checks the same button again, which
			// changes nothing.
			case R.id.third_topbar_left_rbtn:
				mRbtnFav.setChecked(true);
				mViewPager.setCurrentItem(0, true);
				break;
				
			case R.id.third_topbar_right_rbtn:
				mRbtnHis.setChecked(true);
				mViewPager.setCurrentItem(1, true);
				break;

			default:
				break;
		}
	}
	
    private class ViewHolder {
        public TextView title;
        public ImageView choiceIv;
        public View line;
        public LinearLayout choice;
    }
    
    // Rows mirror mEntitiesZX at draw time, so refilling that list and calling
    // notifyDataSetChanged is enough.
    private class NewsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mEntitiesZX.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder = null;
            if (convertView == null) {
            	holder = new ViewHolder();
            	convertView = getLayoutInflater().inflate(R.layout.special_addprograms_news_lvitem, null);
            	holder.title = (TextView) convertView.findViewById(R.id.special_program_news_lvitem_title_tv);
            	holder.choiceIv = (ImageView) convertView.findViewById(R.id.special_program_news_lvitem_choice_iv);
            	holder.choice = (LinearLayout) convertView.findViewById(R.id.special_program_news_lvitem);
            	holder.line = convertView.findViewById(R.id.special_program_news_lvitem_line);
            	convertView.setTag(holder);
            }else {
            	holder = (ViewHolder) convertView.getTag();
            }
            
            SpecialEntity entity = mEntitiesZX.get(position);
            
            holder.title.setText(entity.getTitle());
            
			// The check follows the controller's selected program rather than mSelectedId, which
			// the click below resets to -1.
			SpecialEntity selected = Controller.getInstance().getSelectedProgram();
			if (selected != null && selected.getPkid() > 0 && entity.getPkid() == selected.getPkid()) {
				mItemChoice = holder.choiceIv;
				holder.choiceIv.setVisibility(View.VISIBLE);
			}else {
				holder.choiceIv.setVisibility(View.GONE);
			}
			
			// The separator is hidden only under the last row. It is set both ways because
			// recycled rows keep their old visibility.
			if (position == (mEntitiesZX.size() - 1)) {
				holder.line.setVisibility(View.GONE);
			}else {
				holder.line.setVisibility(View.VISIBLE);
			}
			
			// The row position goes in the tag so one listener can find its entity on click.
			holder.choice.setTag(position);
			holder.choice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = Integer.parseInt(v.getTag().toString());
					SpecialEntity entity = mEntitiesZX.get(position);
					
					// The controller is updated first, so later redraws of either list pick up the
					// new choice.
					Controller.getInstance().setSelectedProgram(entity);
					mSelectedId = entity.getPkid();
					if (mItemChoice != null) {
						mItemChoice.setVisibility(View.INVISIBLE);
					}
					mItemChoice = (ImageView) v.findViewById(R.id.special_program_news_lvitem_choice_iv);
					mItemChoice.setVisibility(View.VISIBLE);
					
					// mSelectedId is cleared right after being set so the FM adapter redraw leaves
					// no FM row highlighted; news rows take their check from the selected program.
					mSelectedId = -1;//for listview notifyDataSetChanged
					mAdapterFM.notifyDataSetChanged();
				}
			});
			
			return convertView;
		}
    }
    
    // The type values also serve as ListView view types, so they must stay within
    // 0..getViewTypeCount()-1, that is 0 and 1.
    private static class SectionItem {
        public static final int SECTION = 1;
        public static final int ITEM = 0;

        public final int type;
        public final SpecialEntity entity;

        public SectionItem(final int type, final SpecialEntity entity) {
            this.type = type;
            this.entity = entity;
        }
        
        public SpecialEntity getEntity() {
			return entity;
		}
    }
    
    private class SectionAdapter extends ArrayAdapter<SectionItem> implements SectionListView.PinnedSectionListAdapter {

        public SectionAdapter(Context context, int textViewResourceId) {
        	super(context, textViewResourceId);
            // Rows are built once here from the current mEntitiesFM and mSectionExpand. Later
            // changes to either show only after a new adapter is made.
            generateDataset();
        }

        /**
         * Flattens sections into rows, adding each child program only under the section at
         * position mSectionExpand. Example: 3 sections with mSectionExpand 1, where section 1 has
         * 2 programs, give S0, S1, I, I, S2, which is 5 rows. With -1, only the 3 headers appear.
         */
        public void generateDataset() {
        	int len = mEntitiesFM.size();
        	for (int i = 0; i < len; i++) {
        		SectionItem sectionItem = new SectionItem(1, mEntitiesFM.get(i));
        		add(sectionItem);
        		
        		SpecialEntity entity = mEntitiesFM.get(i);
				if (i == mSectionExpand) {
					int len1 = entity.getEntitiesProgram().size();
		        	for (int j = 0; j < len1; j++) {
		        		SectionItem item = new SectionItem(0, entity.getEntitiesProgram().get(j));
		        		add(item);
		        	}
				}
			}
        	
        }
        
        private class ViewHolder {
        	public LinearLayout sectionLayout;
        	public TextView sectionTitle;
        	public ImageView sectionArrow;
        	public ImageView sectionChoice;
        	
        	public LinearLayout itemLayout;
        	public TextView itemTitle;
            public TextView itemTime;
            public ImageView itemChoice;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder holder = null;
            final SectionItem item = getItem(position);
            if (convertView == null) {
            	convertView = getLayoutInflater().inflate(R.layout.special_addprograms_fm_lvitem, null);
            	holder = new ViewHolder();
                holder.sectionLayout = (LinearLayout) convertView.findViewById(R.id.special_program_lvitem_section);
                holder.sectionTitle = (TextView) convertView.findViewById(R.id.special_program_lvitem_section_title_tv);
                holder.sectionArrow = (ImageView) convertView.findViewById(R.id.special_program_lvitem_section_arrow_iv);
                holder.sectionChoice = (ImageView) convertView.findViewById(R.id.special_program_lvitem_section_choice_iv);
                
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.special_program_lvitem_item);
                holder.itemTitle = (TextView) convertView.findViewById(R.id.special_program_lvitem_item_title_tv);
                holder.itemTime = (TextView) convertView.findViewById(R.id.special_program_lvitem_item_time_tv);
                holder.itemChoice = (ImageView) convertView.findViewById(R.id.special_program_lvitem_item_choice_iv);
                convertView.setTag(holder);
            }else {
            	holder = (ViewHolder) convertView.getTag();
            }
            
            SpecialEntity entity = item.getEntity();
            
			// Header and program rows both compare their own entity's pkid with mSelectedId. The
			// matching row's check icon becomes mItemChoice, so the next click can hide it.
			if (mSelectedId == entity.getPkid()) {
				if (mItemChoice == null && item.type == 0) {
					mItemChoice = holder.itemChoice;
				}
				holder.sectionChoice.setImageResource(R.drawable.special_choice_yes);
				holder.sectionTitle.setTextColor(getResources().getColor(R.color.color_text_blue));
				mItemChoice = holder.itemChoice;
				holder.itemChoice.setVisibility(View.VISIBLE);
			}else {
				holder.sectionChoice.setImageResource(R.drawable.special_choice_no);
				holder.sectionTitle.setTextColor(getResources().getColor(R.color.color_text_normal));
				holder.itemChoice.setVisibility(View.GONE);
			}
            
            // Every row inflates both layouts and hides the unused one without re-showing the
            // other. This holds because the ListView reuses a view only for rows of the same view
            // type.
            if (SectionItem.SECTION == item.type) {
            	holder.itemLayout.setVisibility(View.GONE);
            	
                holder.sectionTitle.setText(entity.getTitle());
                
                // The open section gets the smoke background and the up arrow. With mSectionExpand
                // at -1, every header shows closed.
                if (mSectionExpand >= 0 && mSectionExpand == entity.getSectionIndex()) {
                	holder.sectionLayout.setBackgroundResource(R.color.color_smoke);
                	holder.sectionArrow.setImageResource(R.drawable.arrow_top);
				}else {
					holder.sectionLayout.setBackgroundResource(R.color.color_white);
					holder.sectionArrow.setImageResource(R.drawable.arrow_bottom);
				}
                
                holder.sectionChoice.setTag(entity);
                // Tapping a header's check icon selects the section entity itself as the program,
                // not one of its children.
                holder.sectionChoice.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SpecialEntity entity = (SpecialEntity) v.getTag();
						
						Controller.getInstance().setSelectedProgram(entity);
						mSelectedId = entity.getPkid();
						if (mItemChoice != null) {
							mItemChoice.setVisibility(View.INVISIBLE);
						}
						SectionAdapter.this.notifyDataSetChanged();
					}
				});
                
                holder.sectionLayout.setTag(entity.getSectionIndex());
                holder.sectionLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int sectionIndex = Integer.parseInt(v.getTag().toString());
						// Toggle: tapping the open section sets -1, which closes all sections, and
						// tapping another opens only that one. For example, with 2 open, tapping 2
						// gives -1 and tapping 0 gives 0. The adapter is then rebuilt because its
						// rows come only from the constructor.
						mSectionExpand = (mSectionExpand == sectionIndex ? -1 : sectionIndex);
						mAdapterFM = new SectionAdapter(SpecialProgramsActivity.this, R.layout.special_addprograms_fm_lvitem);
						mListViewFM.setAdapter(mAdapterFM);
					}
				});
            }else {
            	holder.sectionLayout.setVisibility(View.GONE);
            	
                holder.itemTitle.setText(entity.getTitle());
                // The row shows the program's time formatted as hour and minute.
                holder.itemTime.setText(DateUtil.formatHourMinute(entity.getTime()));
                holder.itemLayout.setTag(entity);
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SpecialEntity entity = (SpecialEntity) v.getTag();
						
						Controller.getInstance().setSelectedProgram(entity);
						mSelectedId = entity.getPkid();
						if (mItemChoice != null) {
							mItemChoice.setVisibility(View.INVISIBLE);
						}
						
						SectionAdapter.this.notifyDataSetChanged();
					}
				});
            }
            
            return convertView;
        }
        
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Section headers return 1 and programs return 0, which keeps their layouts in
            // separate recycling pools.
            return getItem(position).type;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            // Only header rows are reported as pinned to SectionListView.
            return viewType == SectionItem.SECTION;
        }
    }

}
