/*
 * Displays one bundled document in a WebView that the fragment builds itself. newInstance stores
 * the title resource and the asset name in the arguments. onCreate reads them back, sets the
 * activity title and loads the content, and onCreateView only returns that WebView. A name ending
 * in .md with no scheme is read from the assets and turned into HTML with AndDown; any other name
 * is loaded as a URL, and a bare name is resolved under the asset folder.
 */
package info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.commonsware.cwac.anddown.AndDown;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DocumentFragment extends Fragment {

    /**
     * Set in onCreate, which runs before onCreateView, so it already exists when onCreateView
     * returns it.
     */
    private WebView webView;

    /**
     * Joins the asset's lines with a space and a newline, so every line except the last ends in a
     * trailing space. If the asset cannot be opened or read, the method returns the empty string.
     */
    private String readAsset(String filename) {
        StringBuilder sb = new StringBuilder();
        BufferedReader input = null;
        try {
            boolean first = true;
            InputStream in = getActivity().getAssets().open(filename);
            input = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = input.readLine()) != null) {
                if (first) {
                    first = false;
                } else {
                    sb.append(" \n");
                }
                sb.append(line);
            }
            return sb.toString();
        } catch (IOException e) {
            new StringBuilder().append("Error opening asset ").append(filename);
        } finally {
            // input stays null when opening the asset fails, so only a reader that was actually
            // opened gets closed.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    new StringBuilder().append("Error closing asset ").append(filename);
                }
            }
        }
        return "";
    }

    public static DocumentFragment newInstance(int titleRes, String assetName) {
        DocumentFragment f = new DocumentFragment();
        Bundle args = new Bundle();
        // The keys "T" and "U" must match the reads in onCreate.
        args.putInt("T", titleRes);
        args.putString("U", assetName);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Returns the WebView built in onCreate; no layout is inflated.
        return webView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        int titleRes = args.getInt("T");
        String filename = args.getString("U");

        getActivity().setTitle(titleRes);

        webView = new WebView(getActivity());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // A name that contains a scheme is never handled as markdown, even if it ends in .md.
        if (filename.endsWith(".md") && !filename.contains("://")) {
            AndDown md = new AndDown();
            String html = md.markdownToHtml(readAsset(filename));
            // The HTML comes from a string rather than a file location, so no base URL is given.
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        } else {
            if (!filename.contains("://")) {
                // Turns a bare name such as fares.htm into a URL inside the app's asset folder.
                filename = "file:///android_asset/" + filename;
            }
            webView.loadUrl(filename);
        }
    }
}
