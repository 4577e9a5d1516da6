/*
 * Holds one product item (series, fabric ID, two image paths and a name-to-value composition map)
 * and moves it between Android components as a Parcelable. writeToParcel writes the four strings
 * and then a Bundle holding the map. The Parcel constructor, reached through CREATOR, reads them
 * back in that same order, so the two methods must always change together.
 */
package com.renmevia.shangcheng.product;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Product implements Parcelable{
	private String series = "";
	private String fabricID;
	private String prod_img;
	private String fabric_img;
	/**
	 * Callers fill it entry by entry. The no-argument constructor creates it empty, and reading
	 * from a Parcel replaces it with the map stored in the Bundle.
	 */
	public Map<String,String> compositionAry = null;
	
	public Map<String, String> getCompositionAry() {
		return compositionAry;
	}

	public String getSeries() {
		return series;
	}
	public void setSeries(String series) {
		this.series = series;
	}
	public String getFabricID() {
		return fabricID;
	}
	public void setFabricID(String fabricID) {
		this.fabricID = fabricID;
	}
	public String getProd_img() {
		return prod_img;
	}
	public void setProd_img(String prod_img) {
		this.prod_img = prod_img;
	}
	public String getFabric_img() {
		return fabric_img;
	}
	public void setFabric_img(String fabric_img) {
		this.fabric_img = fabric_img;
	}
	
	public Product () {
		this.compositionAry = new HashMap<String,String>();
	}
	
	public Product(Parcel p) {
		this();
		this.readFromParcel(p);
	}
	
	public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
		public Product createFromParcel(Parcel in) {
			return new Product(in);
		}

		public Product[] newArray(int size) {
			return new Product[size];
		}
	};
	
	private void readFromParcel(Parcel p) {
		this.series = p.readString();
		this.fabricID = p.readString();
		this.prod_img = p.readString();
		this.fabric_img = p.readString();
		// The Bundle carries the map as a Serializable under the key "compositionAry", the same
		// key writeToParcel uses.
		@SuppressWarnings("unchecked")
		HashMap<String,String> myMap = (HashMap<String,String>)p.readBundle().getSerializable("compositionAry");
        this.compositionAry = myMap;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p, int flag) {
		p.writeString(this.series);
		p.writeString(this.fabricID);
		p.writeString(this.prod_img);
		p.writeString(this.fabric_img);
		Bundle bundle = new Bundle();
        bundle.putSerializable("compositionAry", (Serializable) this.compositionAry);
        p.writeBundle(bundle);
	}
}
