/*
 * Shows the user's favorite exercise groups in a list and, when a group is tapped, loads its
 * exercises and opens ScjMainActivity. initData and onHiddenChanged choose a request by
 * myuser.oldUser and by whether unit JSON is cached. banksHandler caches units before it asks for
 * favorites, and scjHandler turns the reply into ContentGroup rows for the inner adapter. A click
 * stores now_unit_id and now_unit_name, then asks for the items. itemsHandler builds a chapter
 * list, saves it to AppPrefs and starts the activity, so units must be loaded before scjHandler's
 * code 10 reply arrives.
 */
package app.bank.home;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brineria.czyyyft.R;
import com.brineria.czyyyft.alipay.PayDemoActivity;
import com.brineria.czyyyft.application.MyApplication;
import com.brineria.czyyyft.scj.ScjMainActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import app.device.AppPrefs;
import app.exercise.fillblank2.ExerciseOption;
import app.core.feature.model.ContentGroup;
import app.core.feature.ui.ToastUtil;
import app.network.api.ServerApi;
import app.book.model.BookInfo;
import app.common.json.JsonUtils;
import app.core.feature.adapter.BaseListAdapter;

@ContentView(R.layout.fragment_scj_home)
public class FavoriteFolderFragment extends BaseFragment
{
    /**
     * Set by an adapter click before the item request is sent; itemsHandler copies it into each
     * chapter's prefix, and it stays empty until the first click.
     */
    private String now_unit_id = "";
    private String now_unit_name = "";
    /**
     * Filled from cached JSON or from banksHandler's code 46 reply; scjHandler's code 10 branch
     * reads it to look up group titles.
     */
    private ArrayList<ExerciseOption> units;
    
    @ViewInject(value = R.id.listview)
    public ListView listview;
    
    @ViewInject(value = R.id.title_tv)
    public TextView title_tv;
    
    /**
     * Receives the loadBankList reply on the main thread; code 46 carries the unit list, while -46
     * only shows a toast and sends no further request.
     */
    public Handler banksHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if(msg != null)
			{
				switch (msg.what)
				{
				case 46:
				{
					units = (ArrayList<ExerciseOption>) msg.obj;

					// Caching the units as JSON lets the next initData or onHiddenChanged skip the
					// bank list request and call favoriteGrammar directly.
					AppPrefs.setCommomUnit(MyApplication.getAppContext(), JsonUtils.toJson(units));
					// Chained request whose reply arrives at scjHandler, after units has been set.
					ServerApi.getInstance(scjHandler).favoriteGrammar(AppPrefs.getUserId(MyApplication.getAppContext()), "125");
					
					break;
				}
				case -46:
					ToastUtil.show("数据为空！");
					break;
				default:
					break;
				}
			}
		}
    };
    
    /**
     * Builds the favorites list from either a ready ContentGroup list (code 10) or a JSON array of
     * rows (code 166), then shows it or hides the list.
     */
    public Handler scjHandler = new Handler(Looper.getMainLooper())
    {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if(msg != null)
			{
				// Stays null for any other code, so that message falls through to the hidden list
				// and the toast.
				ArrayList<ContentGroup> grammars = null;
				switch (msg.what)
				{
				case 10:
				{
					grammars = (ArrayList<ContentGroup>) msg.obj;
					if (grammars.size() > 0)
					{
						// Take the display name of each favorite group from the matching unit
						for (int i = 0; i < grammars.size(); i ++)
						{
							for (int j = 0; j < units.size(); j ++)
							{
								// Codes must parse as decimal integers; the first unit whose index
								// matches supplies the title, and a group with no match keeps its
								// own title.
								if (units.get(j).getIndex() == Integer.parseInt(grammars.get(i).getCode()))
								{
									grammars.get(i).setTitle(units.get(j).getText());
									break;
								}
							}
						}
					}
					break;
				}
				case 166:
				{
					JSONArray ja = (JSONArray)msg.obj;
					if(ja != null)
					{
						grammars = new ArrayList<ContentGroup>();
						for (int i = 0; i < ja.length(); i++)
						{
							ContentGroup gg = new ContentGroup();
							
							// Each row is a positional array, but only column 0 (id, used as code)
							// and column 2 (title) are kept; a missing column gives 0 or an empty
							// string.
							JSONArray obj = ja.optJSONArray(i);
							int id = obj.optInt(0, 0);
							String code = obj.optString(1, "");
							String name = obj.optString(2, "");
							String content = obj.optString(3, "");
							String rule = obj.optString(4, "");
							String keyWord = obj.optString(5, "");
							
							gg.setCode(String.valueOf(id));
							gg.setTitle(name);
							grammars.add(gg);
						}
					}
					break;
				}

				default:
					
					break;
				}

				if (grammars != null && grammars.size() > 0)
				{
					// A new adapter is built for each reply, so earlier rows are replaced, not
					// merged.
					UserCenterFragment adapter = new UserCenterFragment(getContext(), grammars);
					listview.setAdapter(adapter);
					listview.setVisibility(View.VISIBLE);
				}
				else
				{
					listview.setVisibility(View.GONE);
					ToastUtil.show("没有收藏!");
				}
			}
		}
    };
    
    /**
     * isAdded() guards getContext() and startActivity(), which need the fragment to be attached
     * when the reply arrives.
     */
    public Handler itemsHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if(msg != null && isAdded())
            {
            	// Starts empty for each message, so an unknown code ends in the no-favorites
            	// toast.
            	ArrayList<BookInfo.Chapter> exercise=new ArrayList<>();
                switch (msg.what)
                {
                case 38:
                {
                	String result = (String) msg.obj;
                	// Code 38 carries a JSON string of BookInfo objects; their chapters are
                	// flattened in book order.
                	ArrayList<BookInfo> items = (ArrayList<BookInfo>) JsonUtils.fromJsonList(result, BookInfo.class);

                	for (int i=0;i<items.size();i++){
						exercise.addAll(items.get(i).getChapters());
					}
					break;
                }
                case 167:
                {
                	JSONArray ja = (JSONArray) msg.obj;
					if(ja != null)
					{
						// One-based position of each row, for example the third row gets extra
						// "3".
						int index = 0;
						for (int i = 0; i < ja.length(); i++)
						{
							index++;
							BookInfo.Chapter story = new BookInfo.Chapter();
							JSONArray obj = ja.optJSONArray(i);
							int id = obj.optInt(0, 0);
							int type = obj.optInt(1, 0);
							String title = obj.optString(2, "");
							String cover = obj.optString(3, "");
							String path = obj.optString(4, "");
							String chapter = obj.optString(5, "");
							String bankId = obj.optString(6, "");
							String chapterNo = obj.optString(7, "");
							String begin = obj.optString(8, "");
							String end = obj.optString(9, "");
							String unitId = obj.optString(10, "");
							String load = obj.optString(11, "");
							String systemId = obj.optString(12, "");

							if (type==11 || type==9){
								// Widen the blanks in the title and keep only the first part of the path
								title = title.replace("___","________");
								if (path.contains("/")){
									// Only the text before the first slash is kept, for example
									// "a/b/c" becomes "a".
									path = path.split("/")[0];
								}
							}

							// Type 3 becomes mode 2, types 9 and 11 become mode 5, and other types
							// pass through, for example type 11 is stored as "5".
							int mode=type;
							if (mode==3){
								mode=2;
							}else if (mode==9 || mode==11){
								mode=5;
							}

							// Setters do not follow the column names: id goes to cover, mode to
							// title, title to path, column 3 to intro, path to url and column 9 to
							// hint; read the fields back by this mapping.
							story.setCover(String.valueOf(id));
							story.setAuthor(String.valueOf(myuser.curBook));
							story.setPrefix(now_unit_id);
							story.setTitle(String.valueOf(mode));
							story.setPath(title);
							story.setIntro(cover);
							story.setUrl(path);
							story.setTag(bankId);
							story.setState(chapter);
							story.setExtra(String.valueOf(index));
							story.setHint(end);
							story.setChapterNo(chapterNo);
							story.pageCount=load;

							exercise.add(story);
						}
					}
					break;
                }
                default:
                    break;
                }
                if (exercise.size() > 0)
                {
                    // The chapter list goes through AppPrefs, not the intent, which carries only
                    // the unit name and the type "a".
                    AppPrefs.setScjItems(MyApplication.getAppContext(), JsonUtils.toJson(exercise));
                    Intent resultIntent = new Intent(getContext(), ScjMainActivity.class);
                    resultIntent.putExtra("name", now_unit_name);
                    resultIntent.putExtra("type", "a");
                    startActivity(resultIntent);
                }
                else
                {
                    ToastUtil.show("没有收藏!");
                }
            }
        }
    };
    
    @Override
    public void initData()
    {
    	// Old users take the units path; others request favorite units by myuser.curBook, and that
    	// reply goes straight to scjHandler.
    	if (myuser.oldUser)
    	{
    		String json = AppPrefs.getCommomUnit(MyApplication.getAppContext());
    		if (!json.equals(""))
    		{
    			units = (ArrayList<ExerciseOption>) JsonUtils.fromJsonList(json, ExerciseOption.class);

    			ServerApi.getInstance(scjHandler).favoriteGrammar(AppPrefs.getUserId(MyApplication.getAppContext()), "125");
    		}
    		else
    		{
    			// With no cached units, banksHandler must fetch and cache them before favorites
    			// can be titled.
    			ServerApi.getInstance(banksHandler).loadBankList(AppPrefs.getUserId(MyApplication.getAppContext()));
    		}
    	}
    	else
    	{
    		ServerApi.getInstance(scjHandler).loadFavoriteUnits(String.valueOf(myuser.curBook));
    	}
    }

    @Override
    public void initView()
    {
    	title_tv.setText("练习收藏夹");
    }
    
    
    /**
     * List adapter for the favorite groups; each row shows a title and a lock, and a click either
     * opens payment or loads the group's exercises.
     */
    public class UserCenterFragment extends BaseListAdapter<ContentGroup>
	{
		public UserCenterFragment(Context ctx, ArrayList<ContentGroup> list)
		{
			super(ctx, list);
		}
		
		@Override
		public long getItemId(int position)
		{
			// The row position doubles as the item id.
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder vh;
			// Rows are inflated once and then reused with their ViewHolder tag, so every per-row
			// state, the lock included, must be set again below.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.txy_list_item, parent, false);
				
				TextView title = (TextView) convertView.findViewById(R.id.tv);
				TextView desc = (TextView) convertView.findViewById(R.id.tv2);
				LinearLayout lockLayout = (LinearLayout)convertView.findViewById(R.id.lock_ll);
				
				vh = new ViewHolder(title, desc, lockLayout);
				convertView.setTag(vh);
			}
			else
			{
				vh = (ViewHolder) convertView.getTag();
			}
			
			final ContentGroup book = list.get(position);
			
			vh.titleView.setText(book.getTitle());

			// All entries but the first are locked unless the book is unlocked or the user is a VIP
			if (!AppPrefs.getBookStatus(MyApplication.getAppContext()).equals("1") && position > 0 && !myuser.autoScroll)
			{
				vh.lockLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				vh.lockLayout.setVisibility(View.GONE);
			}
			
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The check runs again at click time, so a status change after the row was
					// drawn is respected.
					if (!AppPrefs.getBookStatus(MyApplication.getAppContext()).equals("1") && position > 0 && !myuser.autoScroll)
					{
                        Intent resultIntent = new Intent(getContext(), PayDemoActivity.class);
                        startActivity(resultIntent);
					}
					else
					{
						// Both fields must be set before the request, since itemsHandler reads
						// them when the reply arrives.
						now_unit_id = book.getCode();
						now_unit_name = book.getTitle();
						if (myuser.oldUser)
						{
							// Item ids joined with "^"
							StringBuilder sb = new StringBuilder();
							// Item names a, b, c give "a^b^c"; a group with no items sends an
							// empty string.
							for (int i = 0; i < book.getItems().size(); i ++)
							{
								if (i < book.getItems().size() - 1)
								{
									sb.append(((ContentGroup.Item) book.getItems().get(i)).getName() + "^");
								}
								else
								{
									sb.append(((ContentGroup.Item) book.getItems().get(i)).getName());
								}
							}
							ServerApi.getInstance(itemsHandler).loadItemById(sb.toString());
	                    }
	                    else
	                    {
	                        // Non-old users fetch exercises by the group's code, and that reply
	                        // arrives as code 167 rows.
	                        ServerApi.getInstance(itemsHandler).loadFavoriteExercises(now_unit_id);
	                    }
					}
				}
			});
			
			return convertView;
		}
	}
	
	/**
	 * Holds the title view and the lock layout of one recycled row.
	 */
	public static class ViewHolder
	{
		public TextView titleView;

		public LinearLayout lockLayout;
		
		public ViewHolder(TextView title, TextView desc, LinearLayout lockLayout2)
		{
			this.titleView = title;
			this.lockLayout = lockLayout2;
		}
	}

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        // Reloads every time the fragment becomes visible, using the same three request paths as
        // initData.
        if (!hidden)
        {
        	if (myuser.oldUser)
        	{
        		String json = AppPrefs.getCommomUnit(MyApplication.getAppContext());
        		if (!json.equals(""))
        		{
        			units = (ArrayList<ExerciseOption>) JsonUtils.fromJsonList(json, ExerciseOption.class);

        			ServerApi.getInstance(scjHandler).favoriteGrammar(AppPrefs.getUserId(MyApplication.getAppContext()), "125");
        		}
        		else
        		{
        			ServerApi.getInstance(banksHandler).loadBankList(AppPrefs.getUserId(MyApplication.getAppContext()));
        		}
        	}
        	else
        	{
        		ServerApi.getInstance(scjHandler).loadFavoriteUnits(String.valueOf(myuser.curBook));
        	}
        }
    }

}
