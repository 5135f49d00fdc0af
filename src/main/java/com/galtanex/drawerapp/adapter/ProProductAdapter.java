/*
 * Lists ProProductEntity items as purchase cards backed by a BillingProcessor. onBindViewHolder
 * sets only the name and icon. When a card is attached, its feature list is rebuilt and the buy
 * button and price are set from what ProFeatureUtils reports as owned, using an upgrade SKU if a
 * lower package is already owned. getPrice formats the store price and, when an in-app discount is
 * stored in DataStoreUtil, puts a struck-through, greyed pre-discount price in front of it.
 */
package com.galtanex.drawerapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.galtanex.drawerapp.R;
import com.galtanex.drawerapp.entity.ProProductEntity;
import com.galtanex.drawerapp.utility.DataStoreUtil;
import com.galtanex.drawerapp.utility.ProFeatureUtils;

import java.text.DecimalFormat;
import java.util.List;

public class ProProductAdapter extends RecyclerView.Adapter<ProProductAdapter.ProProductViewHolder> {

    private List<ProProductEntity> products;
    Context mContext;
    BillingProcessor bp;
    private final DecimalFormat decimalFormat;

    public ProProductAdapter(List<ProProductEntity> products, Context context, BillingProcessor bp) {
        this.products = products;
        this.mContext = context;
        this.bp = bp;
        // Always two decimal places, e.g. 12.5 formats as "12.50" and 0.5 as ".50".
        decimalFormat = new DecimalFormat("#.00");

    }

    /**
     * Each call passes a new InfoAlert whose expiry message does nothing.
     */
    ProFeatureUtils getProFeatureUtils() {
        return ProFeatureUtils.getInstance(mContext, new ProFeatureUtils.InfoAlert() {
            @Override
            public void showExpiryMessage() {

            }
        });
    }

    @Override
    public void onViewAttachedToWindow(ProProductViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        SpannableStringBuilder priceText;
        final int adapterPosition = holder.getAdapterPosition();
        String buttonText;

        final String identifier;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Cleared first so attaching the same holder again does not add the features twice.
        holder.featureList.removeAllViews();
        for (String feature : products.get(adapterPosition).getFeatures()) {
            TextView textView = new TextView(mContext);
            textView.setText(feature);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            holder.featureList.addView(textView);
        }
        // The package_0 product shows neither a buy button nor a price.
        if (products.get(adapterPosition).getProductId().equals(mContext.getString(R.string.package_0))) {
            holder.buyButton.setVisibility(View.GONE);
            holder.priceView.setVisibility(View.GONE);
        } else if (!getProFeatureUtils().isAlreadyOwned(products.get(adapterPosition).getProductId())) {
            // Upgrade is the default label; only the last branch below changes it to buy.
            holder.buyButton.setText(R.string.label_upgrade);
            buttonText = mContext.getString(R.string.label_upgrade);
            priceText = new SpannableStringBuilder("");

            // owners of a lower package are offered the matching upgrade product
            if (products.get(adapterPosition).getProductId().equals(mContext.getString(R.string.package_2))
                    && getProFeatureUtils().isAlreadyOwned(mContext.getString(R.string.package_1))) {
                // Package 2 with package 1 already owned is sold through the 1-to-2 upgrade SKU.
                identifier = mContext.getString(R.string.upgrade_1_to_2);
                priceText = getPrice(bp.getPurchaseListingDetails(identifier));
            } else if (products.get(adapterPosition).getProductId().equals(mContext.getString(R.string.package_3))
                    && getProFeatureUtils().isAlreadyOwned(mContext.getString(R.string.package_1))
                    && !getProFeatureUtils().isAlreadyOwned(mContext.getString(R.string.package_2))) {
                // Package 3 uses the 1-to-3 SKU only if package 2 is not owned; if package 2 is
                // owned, the next branch picks the 2-to-3 SKU whether or not package 1 is owned.
                identifier = mContext.getString(R.string.upgrade_1_to_3);
                priceText = getPrice(bp.getPurchaseListingDetails(identifier));
            } else if (products.get(adapterPosition).getProductId().equals(mContext.getString(R.string.package_3))
                    && getProFeatureUtils().isAlreadyOwned(mContext.getString(R.string.package_2))) {
                identifier = mContext.getString(R.string.upgrade_2_to_3);
                priceText = getPrice(bp.getPurchaseListingDetails(identifier));
            } else {
                // No upgrade applies, so the product's own id is bought and the button reads buy.
                identifier = products.get(adapterPosition).getProductId();
                SkuDetails skuDetails = bp.getPurchaseListingDetails(identifier);
                buttonText = mContext.getString(R.string.label_buy);
                priceText = getPrice(skuDetails);
                System.out.println(buttonText);
            }
            holder.buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Buys the identifier chosen above, which may be an upgrade SKU; mContext must
                    // be an AppCompatActivity for this cast.
                    bp.purchase((AppCompatActivity) mContext, identifier);
                    notifyDataSetChanged();
                }
            });
            holder.buyButton.setText(buttonText);
            holder.priceView.setText(priceText);
        } else {
            // Owned products get a disabled button; the price view is not changed here.
            holder.buyButton.setEnabled(false);
            holder.buyButton.setText(R.string.label_already_purchased);

        }
    }

    // When an in-app discount is active, the pre-discount price is shown struck through and greyed.
    private SpannableStringBuilder getPrice(SkuDetails skuDetails) {
        // Stays empty when skuDetails is null, so the price view shows nothing.
        SpannableStringBuilder priceText = new SpannableStringBuilder("");
        if (skuDetails != null) {
            StringBuilder priceBuilder = new StringBuilder(skuDetails.priceText);
            int startIndex = -1;
            int endIndex = -1;
            // The discount percentage is stored per product under the discount key followed by the
            // product's identifier index; 0 means no discount.
            float discount = DataStoreUtil.getValue(mContext.getString(R.string.discount_offer_inapp) + getProFeatureUtils().getIdentifierIndex(skuDetails.productId), 0f);
            System.out.println("???????????????????");
            System.out.println(DataStoreUtil.getValue(mContext.getString(R.string.discount_offer_inapp),false));

            // Both a positive per-product discount and the global boolean stored under the bare
            // discount key are needed.
            if (discount > 0 && DataStoreUtil.getValue(mContext.getString(R.string.discount_offer_inapp),false)) {
                // Reverses the percentage, e.g. priceValue 8.0 with discount 20 gives 8.0 × 100 /
                // 80 = 10.0.
                double originalPrice = (skuDetails.priceValue * 100.0) / (100.0 - discount);
                // Searches for the price as Java prints the double, e.g. "8.0", which matches
                // inside a store text such as "$8.00".
                startIndex = priceBuilder.indexOf("" + skuDetails.priceValue);
                if (startIndex != -1) {
                    int originalLength = priceBuilder.length();

                    // Duplicating the text and then rewriting the first copy gives "old new":
                    // "$8.00" becomes "$8.00 $8.00", and the four characters from index 1 ("8.0"
                    // plus one more) become "10.00", giving "$10.00 $8.00".
                    priceBuilder.append(" " + priceBuilder.toString());
                    priceBuilder.replace(startIndex, startIndex + String.valueOf(skuDetails.priceValue).length() + 1,
                            decimalFormat.format(originalPrice));

                    // The growth over the original length is the old price plus the space; in the
                    // example 12 − 5 = 7, so the spans below cover indices 0 to 6, "$10.00".
                    endIndex = (priceBuilder.length() - originalLength);
                }
            }
            priceText.append(priceBuilder);
            System.out.println(startIndex + ":::::::::::::" + endIndex);

            // Spans are added only when a discounted price was rewritten; otherwise the store text
            // is returned as is.
            if ((startIndex != -1 && endIndex != -1)) {
                priceText.setSpan(new StrikethroughSpan(), 0, endIndex - 1, 0);
                // Grey at alpha 175 over the same range as the strikethrough.
                priceText.setSpan(new ForegroundColorSpan(Color.argb(175, 142, 142, 142)), 0, endIndex - 1, 0);
            }

        }
        return priceText;
    }

    @Override
    public ProProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Replaces the constructor's context with the parent's, which the purchase click later
        // casts to AppCompatActivity.
        mContext = parent.getContext();

        View categoryView = LayoutInflater.from(mContext).inflate(R.layout.pro_product_list, parent, false);
        return new ProProductViewHolder(categoryView);
    }

    @Override
    public void onBindViewHolder(ProProductViewHolder holder, int position) {
        // Only name and icon are set here; features, price and button are handled in
        // onViewAttachedToWindow.
        ProProductEntity currentProduct = products.get(position);
        holder.title.setText(currentProduct.getProductName());
        holder.productIcon.setImageDrawable(currentProduct.getMainIcon());
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Holds the card's title, price, icon, feature container and buy button, all found once in
     * pro_product_list.
     */
    public static class ProProductViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView priceView;
        public ImageView productIcon;
        public LinearLayout featureList;

        public Button buyButton;

        public ProProductViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            priceView = (TextView) view.findViewById(R.id.priceView);
            productIcon = (ImageView) view.findViewById(R.id.product_icon);
            featureList = (LinearLayout) view.findViewById(R.id.description_list);
            buyButton = (Button) view.findViewById(R.id.buy_button);
        }
    }
}
