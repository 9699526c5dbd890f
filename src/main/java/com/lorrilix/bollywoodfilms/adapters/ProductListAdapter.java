/*
 * Lists purchasable products as radio rows for the payment screen, starting with the first product
 * selected. Tapping a row records that product as selectPayment on the GooglePaymentOption
 * fragment and sets isSelect true only on that product. It then redraws every row so the radio
 * buttons follow the flags.
 */
package com.lorrilix.bollywoodfilms.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrilix.bollywoodfilms.R;
import com.lorrilix.bollywoodfilms.models.Product;
import com.lorrilix.bollywoodfilms.payment.fragment.GooglePaymentOption;

import java.util.ArrayList;

public class ProductListAdapter extends BaseAdapter
{
	Context mcontext;
	LayoutInflater inflater;
	/**
	 * The list is static, so every instance shares it and it outlives this adapter; each
	 * constructor call overwrites it.
	 */
	public static ArrayList<Product> productList;
	private Fragment fragment;

	public ProductListAdapter(Context context,GooglePaymentOption fragment, ArrayList<Product> products)
    {
	    mcontext = context;
	    this.fragment=fragment;
	    inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    productList = products;
	    // The list must hold at least one product, because the first one is marked selected here;
	    // an empty list throws IndexOutOfBoundsException.
	    productList.get(0).isSelect = true;
    }

	@Override
	public int getCount()
	{
		if (productList != null)
			return productList.size();
		else return 0;
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position itself, not the Product.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.goole_payment_selection, parent, false);

			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.description = (TextView) convertView.findViewById(R.id.description);
			holder.radioButton = (RadioButton)convertView.findViewById(R.id.rb_payment);
			holder.lin_payment = (RelativeLayout)convertView.findViewById(R.id.lin_payment);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Bound on every call so a recycled row selects its current position
		holder.lin_payment.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((GooglePaymentOption) fragment).selectPayment = productList.get(position);
				// Only the tapped index keeps isSelect true; notifyDataSetChanged then rebinds
				// each row from those flags.
				for(int i=0; i<productList.size(); i++)
				{
					if(i==position)
					{
						productList.get(i).isSelect = true;
						holder.radioButton.setChecked(true);
					}

					else
					{
						productList.get(i).isSelect = false;
						holder.radioButton.setChecked(false);
					}
				}
				notifyDataSetChanged();
			}
		});

		Product product = productList.get(position);
		// The radio state is set from isSelect on every bind, because a recycled view may still
		// show another product's check.
		if(productList.get(position).isSelect)
		{
			product.isSelect = true;
			holder.radioButton.setChecked(true);
		}else
		{
			product.isSelect = false;
			holder.radioButton.setChecked(false);
		}
		holder.price.setText(product.getPrice());
		holder.description.setText(product.getDescription());

		return convertView;
	}

	public static class ViewHolder
	{
		public TextView price, description;
		public RadioButton radioButton;
		public RelativeLayout lin_payment;
		public TextView name;
	}
}
