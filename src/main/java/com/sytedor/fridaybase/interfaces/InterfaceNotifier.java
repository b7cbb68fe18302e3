package com.sytedor.fridaybase.interfaces;

import android.os.Handler;
import android.os.Message;

import com.sytedor.fridaybase.data.QueryFilter;
import com.sytedor.fridaybase.snaps.WrapperBase;

import java.util.ArrayList;

/**
 * Process-wide dispatcher. Events are posted to a Handler and reach listeners later, not during
 * the notify call.
 */
public class InterfaceNotifier {
	
	private static InterfaceNotifier mInstance;
	
	ArrayList<SnapDeleteListener> mDeleteListeners = new ArrayList<SnapDeleteListener>(1);
	ArrayList<FilterStateListener> mFilterStateListeners = new ArrayList<FilterStateListener>(2);
	ArrayList<TimelineRefreshListener> mRefreshListeners = new ArrayList<TimelineRefreshListener>(2);
	
	/**
	 * With no Looper given, the Handler binds to the looper of the thread that first calls
	 * getInstance. Listeners run on that thread.
	 */
	private Handler mNotifyHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg) 
		{
			// 1 = snap deleted, 2 = timeline refresh with Integer[]{which, type}, 3 = filter
			// changed (true), 4 = filter removed (false).
			switch(msg.what)
			{
			case 1:
				for(int i = 0; i < mDeleteListeners.size(); i++)
					mDeleteListeners.get(i).onSnapDelete((WrapperBase) msg.obj );
				break;
			case 2:
				Integer[] params = (Integer[]) msg.obj;
				for(int i = 0; i < mRefreshListeners.size(); i++)
					mRefreshListeners.get(i).onRefershView(params[0], params[1]);
				break;
			case 3:
				for(int i = 0; i < mFilterStateListeners.size(); i++)
					mFilterStateListeners.get(i).onFilterChanged((QueryFilter)msg.obj, true);
				break;
			case 4:
				for(int i = 0; i < mFilterStateListeners.size(); i++)
					mFilterStateListeners.get(i).onFilterChanged((QueryFilter)msg.obj, false);
				break;
			}
			return true;
		}
	});
	
	private InterfaceNotifier()
	{
		
	}
	
	public static InterfaceNotifier getInstance()
	{
		if(mInstance == null)
			mInstance = new InterfaceNotifier();
		
		return mInstance;
	}
	
	public void registerDeleteListeners(SnapDeleteListener snapDeleteListener)
	{
		// Registering the same listener again has no effect.
		if(!mDeleteListeners.contains(snapDeleteListener))
			mDeleteListeners.add(snapDeleteListener);
	}
	
	public void unRegisterDeleteListeners(SnapDeleteListener snapDeleteListener)
	{
		mDeleteListeners.remove(snapDeleteListener);
	}
	
	public void noifyDeletelisteners(WrapperBase deletedSnap)
	{
		mNotifyHandler.sendMessage(mNotifyHandler.obtainMessage(1 ,deletedSnap));		
	}
	
	public void registerTimeLineNotifier(TimelineRefreshListener refershViewListener)
	{
		if(!mRefreshListeners.contains(refershViewListener))
			mRefreshListeners.add(refershViewListener);
	}
	
	public void unRegisterTimeLineNotifier(TimelineRefreshListener refershViewListener)
	{
		mRefreshListeners.remove(refershViewListener);
	}
	
	public void notifyTimeLineNotifier(int which, int type)
	{
		Message msg = mNotifyHandler.obtainMessage(2);
		msg.obj = new Integer[] { which, type } ;
		mNotifyHandler.sendMessage(msg);
	}
	
	public void notifyFilterChanged(QueryFilter filter)
	{
		Message msg = mNotifyHandler.obtainMessage(3);
		msg.obj = filter;
		mNotifyHandler.sendMessage(msg);		
	}
	
	public void notifyFilterRemoved(QueryFilter filter)
	{
		Message msg = mNotifyHandler.obtainMessage(4);
		msg.obj = filter;
		mNotifyHandler.sendMessage(msg);		
	}	
	
	public void registerFilterStateListener(FilterStateListener filterStateListener)
	{
		// No duplicate check here, so a listener added twice is notified twice.
		mFilterStateListeners.add(filterStateListener);
	}
	
	public void unRegisterFilterStateListener(FilterStateListener filterStateListener)
	{
		mFilterStateListeners.remove(filterStateListener);
	}
	
}
