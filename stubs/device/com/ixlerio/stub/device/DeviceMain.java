// Device stand-in's console (not part of the app): starts the server stand-in and the app's launcher activity
// under Robolectric, then reads commands from standard input, one a line, and prints what they show.
package com.ixlerio.stub.device;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ixlerio.stub.server.CommunityServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceMain {

    static final String HELP = "commands: screen | png FILE | tap KEY [#N] | longtap KEY | type KEY TEXT | menu KEY | back | idle | wait MS"
            + " | swipe KEY down|up|left|right | scroll KEY [up] | link KEY TEXT | date YYYY-MM-DD"
            + " | launch | open URL | share TEXT|FILE | page | signin EMAIL PASSWORD | submit NAME=VALUE... | navigate URL | download | push [NAME=VALUE...] | notification N"
            + " | pick [camera] FILE | pick onedrive NAME | cancel | grant | deny | account add | account choose NAME | clear data | restrict KEY=VALUE"
            + " | as EMAIL METHOD PATH [NAME=VALUE...] | expire access|refresh | help | quit   (KEY: a view's id name or its text)";

    @Test
    public void run() throws Exception {
        CommunityServer.shared();
        Device device = new Device();
        device.installCamera();
        device.installOneDrive();
        device.launchMain();
        System.out.println(HELP);
        System.out.print(device.screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            String cmd = line.split("\\s+", 2)[0];
            String rest = line.length() > cmd.length() ? line.substring(cmd.length()).trim() : "";
            if (cmd.equals("quit")) break;
            try {
                if (!execute(device, cmd, rest)) System.out.println(HELP);
            } catch (Exception | AssertionError e) {
                System.out.println("error: " + e);
                for (StackTraceElement el : e.getStackTrace())
                    if (el.getClassName().startsWith("com.vmware")) System.out.println("  at " + el);
            }
            System.out.flush();
        }
    }

    /** Fields NAME=VALUE, apart by spaces; a word without '=' goes on with the value before it. */
    static String[] fields(String words) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (String w : words.trim().split("\\s+")) {
            if (w.isEmpty()) continue;
            if (w.contains("=") || out.isEmpty()) out.add(w);
            else out.set(out.size() - 1, out.get(out.size() - 1) + " " + w);
        }
        return out.toArray(new String[0]);
    }

    static boolean execute(Device d, String cmd, String rest) throws Exception {
        switch (cmd) {
            case "screen":
                break;
            case "png":
                d.png(rest);
                System.out.println("saved " + rest);
                return true;
            case "tap": {
                java.util.regex.Matcher nth = java.util.regex.Pattern.compile("(.*\\S)\\s+#(\\d+)").matcher(rest);
                if (nth.matches()) d.tap(nth.group(1), Integer.parseInt(nth.group(2)));
                else d.tap(rest);
                break;
            }
            case "swipe": {
                int sp = rest.lastIndexOf(' ');
                d.swipe(rest.substring(0, sp), rest.substring(sp + 1));
                break;
            }
            case "scroll":
                if (rest.endsWith(" up")) d.scroll(rest.substring(0, rest.length() - 3).trim(), true);
                else d.scroll(rest);
                break;
            case "link": {
                String[] kv = rest.split("\\s+", 2);
                d.tapLink(kv[0], kv.length > 1 ? kv[1] : "");
                break;
            }
            case "date": {
                String[] ymd = rest.split("-");
                d.setDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
                break;
            }
            case "download":
                d.download();
                break;
            case "account":
                if (rest.equals("add")) d.addAccount();
                else if (rest.startsWith("choose ")) d.chooseAccount(rest.substring(7).trim());
                else return false;
                break;
            case "clear":
                if (!rest.equals("data")) return false;
                d.clearData();
                // The process starts over: no session nor cached data stays in memory.
                com.vmware.socialcast.network.SessionManager.getInstance().getOauthConfig().restoreState(new Bundle());
                com.vmware.socialcast.session.CacheManager.getInstance().clearAll();
                break;
            case "restrict": {
                int eq = rest.indexOf('=');
                d.restrict(rest.substring(0, eq), rest.substring(eq + 1));
                break;
            }
            case "as": {
                String[] a = rest.split("\\s+", 4);
                System.out.println("server: " + CommunityServer.shared().act(a[0], a[1], a[2], fields(a.length > 3 ? a[3] : "")));
                d.idle();
                break;
            }
            case "expire":
                if (rest.equals("access")) CommunityServer.shared().store().expireAccessTokens();
                else if (rest.equals("refresh")) CommunityServer.shared().store().expireRefreshTokens();
                else return false;
                break;
            case "rotate":
                d.rotate();
                break;
            case "longtap":
                d.longTap(rest);
                break;
            case "type": {
                String[] kv = rest.split("\\s+", 2);
                d.type(kv[0], kv.length > 1 ? kv[1] : "");
                break;
            }
            case "menu":
                d.menu(rest);
                break;
            case "launch":
                d.launchMain();
                break;
            case "share":
                d.share(rest);
                break;
            case "open":
                d.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(rest)));
                break;
            case "back":
                d.back();
                break;
            case "wait":
                d.waitFor(Long.parseLong(rest));
                break;
            case "idle":
                d.idle();
                break;
            case "page":
                System.out.println(d.page());
                return true;
            case "signin": {
                String[] ep = rest.split("\\s+");
                d.submit("email=" + ep[0], "password=" + (ep.length > 1 ? ep[1] : ""));
                break;
            }
            case "submit":
                d.submit(fields(rest));
                break;
            case "navigate":
                d.navigate(rest);
                break;
            case "push": {
                Bundle b = new Bundle();
                for (String kv : fields(rest)) {
                    int eq = kv.indexOf('=');
                    if (eq > 0) b.putString(kv.substring(0, eq), kv.substring(eq + 1));
                }
                d.push(b);
                break;
            }
            case "notification":
                d.tapNotification(Integer.parseInt(rest));
                break;
            case "pick":
                if (rest.startsWith("onedrive ")) d.pickOneDrive(rest.substring(9).trim());
                else if (rest.startsWith("camera ")) d.pick(new File(rest.substring(7).trim()).getAbsoluteFile(), true);
                else d.pick(new File(rest).getAbsoluteFile());
                break;
            case "grant":
            case "deny":
                d.permissions(cmd.equals("grant"));
                break;
            case "cancel":
                d.answer(Activity.RESULT_CANCELED, null);
                break;
            default:
                return false;
        }
        System.out.print(d.screen());
        return true;
    }
}
