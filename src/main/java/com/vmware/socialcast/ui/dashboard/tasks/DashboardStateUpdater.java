/*
 * Background task that favorites or unfavorites a chat or a group through the OAuth config from
 * SessionManager. setKind, setFlag and setConversationId must be called before run. On success it
 * returns without posting anything. On RestException or IOException it posts a DashboardViewState
 * on the default EventBus so subscribers can undo the optimistic change.
 */
package com.vmware.socialcast.ui.dashboard.tasks;

import com.vmware.socialcast.network.BaseTask;
import com.vmware.socialcast.network.RestException;
import com.vmware.socialcast.network.SessionManager;
import com.vmware.socialcast.ui.dashboard.items.DashboardViewState;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class DashboardStateUpdater extends BaseTask{
    private int kind;
    private boolean flag;
    private String coversationId;

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setConversationId(String coversationId) {
        this.coversationId = coversationId;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            DashboardViewState dashboardViewState = new DashboardViewState();
            dashboardViewState.setFilterText(coversationId);
            dashboardViewState.setSelectedPosition(kind);
            dashboardViewState.setLoading(flag);
            // Only kind 1 targets a chat; any other value, such as 0 or 2, targets a group.
            if(kind==1) {
                if (flag)
                    SessionManager.getInstance().getOauthConfig().favoriteChat(coversationId);
                else
                    SessionManager.getInstance().getOauthConfig().unfavoriteChat(coversationId);
            }else{
              if (flag)
                    SessionManager.getInstance().getOauthConfig().favoriteGroup(coversationId);
              else
                    SessionManager.getInstance().getOauthConfig().unfavoriteGroup(coversationId);
            }
            return;

        } catch (final RestException e) {
        } catch (final IOException e) {
        }
        // the request failed: post the previous state
        DashboardViewState dashboardViewState = new DashboardViewState();
        dashboardViewState.filterText = coversationId;
        dashboardViewState.itemCount = -1;
        dashboardViewState.setSelectedPosition(kind);
        // The flag is inverted here, so a failed favorite request (flag true) posts loading false.
        dashboardViewState.setLoading(!flag);
        EventBus.getDefault().post(dashboardViewState);

    }
}
