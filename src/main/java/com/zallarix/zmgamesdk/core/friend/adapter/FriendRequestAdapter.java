/*
 * Shows incoming friend requests in a ListView, each row with a name, a message, a rounded head
 * image, and accept and reject buttons. getView creates or reuses a RequestViewHolder and binds
 * the request at that position. The holder's click handlers read the currently bound request and
 * pass it to the RequestActionListener given at construction. The head image is loaded through
 * Glide with a default placeholder; if that load fails, a second image is loaded instead unless
 * the request turns this off.
 */
package com.zallarix.zmgamesdk.core.friend.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zallarix.zmgamesdk.R;
import com.zallarix.zmgamesdk.ZMGameSDK;
import com.zallarix.zmgamesdk.core.model.FriendRequest;
import com.zallarix.zmgamesdk.core.misc.ImageLoader;
import com.zallarix.zmgamesdk.core.misc.RoundedCornerTransformation;
import com.zallarix.zmgamesdk.core.misc.collect.HashList;

public class FriendRequestAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private HashList<Integer, FriendRequest> requests;
    /**
     * May be null; in that case accept and reject clicks are ignored.
     */
    private RequestActionListener listener = null;

    /**
     * Stores the caller's HashList by reference and takes the inflater from the SDK's current
     * activity, which must exist at this point.
     */
    public FriendRequestAdapter(HashList<Integer, FriendRequest> requests, RequestActionListener listener) {
        this.requests = requests;
        this.listener = listener;
        inflater = ZMGameSDK.defaultSDK().getActivity().getLayoutInflater();
    }

    @Override
    public int getCount() {
        return requests.size();
    }

    @Override
    public Object getItem(int position) {
        return requests.getAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, not a request id, so it shifts when earlier requests are
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RequestViewHolder holder = null;
        // A holder is created once per inflated row and kept in its tag; recycled rows reuse that
        // holder and are just rebound.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.friend_add_request_item, null);
            holder = new RequestViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RequestViewHolder) convertView.getTag();
        }
        holder.bind(requests.getAt(position));
        return convertView;
    }

    private class RequestViewHolder {
        private TextView nameView;
        private ImageView headView;
        private TextView messageView;
        private View addView;
        private View rejectView;

        /**
         * Set by bind and read when a button is clicked, so after recycling a click passes the
         * request now shown, not the one the row was built for.
         */
        private FriendRequest request = null;

        public RequestViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.tvName);
            headView = (ImageView) view.findViewById(R.id.ivHead);
            messageView = (TextView) view.findViewById(R.id.tvMessage);

            addView = view.findViewById(R.id.tvAdd);
            addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.accept(request);
                    }
                }
            });

            rejectView = view.findViewById(R.id.tvReject);
            rejectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.reject(request);
                    }
                }
            });
        }

        /**
         * Sets the name and message and starts the head load; the request must not be null,
         * because its getters are called directly.
         */
        public void bind(final FriendRequest friendRequest) {
            request = friendRequest;
            nameView.setText(friendRequest.getName());

            {
                RequestManager requestManager = ImageLoader.getRequestManager();
                // If no RequestManager is available, no head image is requested for this row.
                if (requestManager != null) {
                    requestManager.load(friendRequest.getHeadUri()).
                            listener(new RequestListener<Uri, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, Uri model,
                                                           Target<GlideDrawable> target, boolean isFirstResource) {
                                    // 头像加载失败时加载备用头像
                                    if (!friendRequest.isHeadFallbackDisabled()) {
                                        RequestManager requestManager = ImageLoader.getRequestManager();
                                        if (requestManager != null) {
                                            requestManager.load(friendRequest.getFallbackHead()).
                                                    dontAnimate().
                                                    transform(new RoundedCornerTransformation(ZMGameSDK.defaultSDK().getActivity(), 10)).
                                                    into(headView);

                                        }
                                        // Returning true tells Glide the failure is already
                                        // handled, so it does not apply its own failure handling
                                        // to the target.
                                        return true;
                                    }
                                    // When fallback is disabled, returning false leaves the
                                    // failure to Glide's normal handling.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    // Returning false lets Glide place the loaded drawable into
                                    // headView as usual.
                                    return false;
                                }
                            }).
                            dontAnimate().
                            placeholder(friendRequest.getDefaultHeadRes()).
                            transform(new RoundedCornerTransformation(ZMGameSDK.defaultSDK().getActivity(), 10)).
                            into(headView);
                }
            }

            messageView.setText(friendRequest.getMessage());
        }
    }

    /**
     * Called from the row buttons with the request bound to that row when it was clicked.
     */
    public interface RequestActionListener {
        public void accept(FriendRequest request);

        public void reject(FriendRequest request);
    }
}
