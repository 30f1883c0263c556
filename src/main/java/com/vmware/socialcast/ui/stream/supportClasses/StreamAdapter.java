/*
 * Feeds one message thread to a RecyclerView as a flat list: the message item first, then one item
 * per comment. Position 0 gets view type 1 and a StreamDetailHolder; every later position gets
 * type 2 and a CommentViewHolder. The add, replace, append, insert and remove methods change the
 * list and then refresh the views. replaceMessage and appendItems also scroll to the last item,
 * which needs the RecyclerView reference stored when the adapter is attached.
 */
package com.vmware.socialcast.ui.stream.supportClasses;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlerio.R;
import com.vmware.socialcast.model.Comment;
import com.vmware.socialcast.model.DetailedFeedItem;
import com.vmware.socialcast.model.FeedItem;
import com.vmware.socialcast.model.Message2;
import com.vmware.socialcast.ui.common.list.ListItem;
import com.vmware.ixlerio.ui.stream.fragments.StreamHost;
import com.vmware.socialcast.ui.stream.items2.ChatStreamItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class StreamAdapter extends RecyclerView.a<StreamMessageViewHolder> {

	private Activity activity;
	/**
	 * Set by a(RecyclerView) and cleared by b(RecyclerView), so it is null while the adapter is
	 * detached.
	 */
	private RecyclerView recyclerView;
	private StreamHost host;
	private ArrayList<ListItem> items;
	 
    public StreamAdapter(final Activity activity, StreamHost streamHost) {
        this.activity = activity;
        this.items = new ArrayList<ListItem>();
        this.host = streamHost;
    }
 
    @Override
    public int a() {
        return items.size();
    }

    /**
     * Any view type other than 1 or 2 returns null.
     */
    public StreamMessageViewHolder createViewHolder(ViewGroup parent, int viewType) {
    	StreamMessageViewHolder holder = null;
    	LayoutInflater layoutinflater = LayoutInflater.from(parent.getContext());
    	
    	switch(viewType) {
    		case 1:
    		  View view = layoutinflater.inflate(R.layout.renderer_stream_detail_message, parent,false);
    		  holder = new StreamDetailHolder(view,host);
    		  break;
    		case 2:
      		  View view2 = layoutinflater.inflate(R.layout.renderer_stream_detail_comment, parent,false);
      		  holder = new CommentViewHolder(view2,host);
    	}//switch
    	return holder;
    }

    /**
     * Orders by creation time only when both items are FeedItems; any other pair compares as 0,
     * and because Collections.sort is stable such pairs keep their relative order.
     */
    public class MessageComparator implements Comparator {

        @Override
        public int compare(Object object0, Object object1) {
 	
        	   return compareItems((ListItem) object0, (ListItem) object1);
        	    
        }

        public int compareItems(ListItem object0, ListItem object1) {
        	int result = 0;
        	if ((object0 instanceof FeedItem) && (object1 instanceof FeedItem)) {
        		result = ((FeedItem) object0).getCreatedAt().compareTo(((FeedItem) object1).getCreatedAt());
  			}
        	return result;
        }
    }
    
    @Override
    public long b(int position) {
        return items.get(position).getItemId();
    }

	public void bindViewHolder(StreamMessageViewHolder arg0, int arg1) {
		arg0.bind(items.get(arg1));

	}

	/**
	 * Wraps the comment with the given id in a ChatStreamItem and removes it if the list holds an
	 * equal item. The index is where that item stood, or 0 when it was absent; insertItems then
	 * adds back any of the message's comments missing from the list and re-sorts.
	 */
	public void removeMessageById(Message2 message, String id) {
		int index = 0;
    	DetailedFeedItem item = message.findComment(id);
    	ChatStreamItem itemToRemove = new ChatStreamItem(item);
		
    	if (items.contains(itemToRemove)) {
    		index = items.indexOf(itemToRemove);
    		items.remove(index);
    		items.remove(itemToRemove);
    	}
    	insertItems(message,index);
		
	}
	
	@Override
	public int a(int arg0) {
		return arg0 == 0 ? 1 : 2;
	}

	/**
	 * Starts at 1 to pass over the message at position 0, so every later item must be a
	 * ChatStreamItem holding a Comment. Ids match ignoring case, and after a removal the index
	 * steps back so the item shifted into that slot is checked too.
	 */
	public void removeItemsWithId(String id) {
		if (items.size() > 0) {
	    	for(int index = 1; index < items.size(); index++) {
				Comment comment = (Comment) ((ChatStreamItem) items.get(index)).getModel();
				if (comment.getTitle().equalsIgnoreCase(id)) {
    	 		  items.remove(index);
    	 		  // notify the removal at this position
	    	 	  e(index);
	    	 	  index--;
	    	 	}
	    	}//for
    
    	// refresh the bound views
    	d();
    	
		}//if

	}//remove items 
	
	/**
	 * The message item always goes first and its comments follow in getComments order, which keeps
	 * the detail view type at position 0.
	 */
	public void addMessage(Message2 messageData) {
		ChatStreamItem item = new ChatStreamItem(messageData);
		items.add(item);
		if (messageData != null && messageData.getComments().size() > 0) {
	    	for(DetailedFeedItem comment : messageData.getComments()) {
				ChatStreamItem itemA = new ChatStreamItem(comment);
				items.add(itemA);
	    	
	    	}//for
		}//if
    	d();
    	
  
	}
	
	/**
	 * The list is cleared before adding, so the thread is rebuilt from the given message alone.
	 */
	public void replaceMessage(Message2 messageData) {
		items.clear();
		addMessage(messageData);
	   
		// move to the last item
		recyclerView.a(items.size() - 1);
	}

	/**
	 * Adds only comments not already in the list, compared with ChatStreamItem equality, at the
	 * end and without sorting.
	 */
	public void appendItems(Message2 messageData) {
		
		
		for(DetailedFeedItem item: messageData.getComments()) {
			ChatStreamItem chat = new ChatStreamItem(item);
			if (!items.contains(chat)) {
			  items.add(chat);
			}

		}//for
		
	 	
	 	d();
	 	recyclerView.a(items.size() - 1);
	}

	/**
	 * Each new comment is inserted at the same index, so the new ones land in reverse order before
	 * the sort puts the whole list in creation-time order.
	 */
	public void insertItems(Message2 messageData, int index) {
		
		for(DetailedFeedItem item: messageData.getComments()) {
			ChatStreamItem chat = new ChatStreamItem(item);
			if (!items.contains(chat)) {
			  items.add(index, chat);
			}

		}//for
		Collections.sort(items, new MessageComparator()); 
	 	
	 	d();
	}
	

	/**
	 * Does the same as replaceMessage without scrolling, so it does not need the RecyclerView
	 * reference.
	 */
	public void resetItems(Message2 item) {
		items.clear();
    	addMessage(item);
	}
	
	@Override
	public void a(RecyclerView mybox) {
		super.a(mybox);
		this.recyclerView = mybox;
	}

	@Override
	public void b(RecyclerView mybox) {
		super.b(mybox);
		this.recyclerView = null;
	}

	@Override
	public StreamMessageViewHolder a(ViewGroup parent, int viewType) {
		return this.createViewHolder(parent, viewType);
	}

	@Override
	public void a(StreamMessageViewHolder arg0, int arg1) {
		this.bindViewHolder(arg0,arg1);
	
	}
}
