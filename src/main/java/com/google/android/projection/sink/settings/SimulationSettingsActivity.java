/*
 * Edits the start and end addresses for the location simulation and checks each new address
 * against a geocoding web service. When the screen is set up, empty stored addresses are filled
 * with predefined ones, and then their summaries are bound with this activity as the change
 * listener. Each change starts a QueryAddressTask. The task shows a progress dialog and fetches
 * geocoding results in the background, biased to a box around the device's last known location
 * when there is one. It then stores and shows the first formatted address, or reports the address
 * as invalid.
 */
package com.google.android.projection.sink.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.projection.sink.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A settings activity for simulation input
 */
public class SimulationSettingsActivity
  extends PreferenceActivity
  implements Preference.OnPreferenceChangeListener
{
  private static final String FINISH = "simulation_end";
  private static final String PREDEFINED_FINISH_ADDRESS = "200 Example Road, Othertown, ZZ 00002";
  private static final String PREDEFINED_START_ADDRESS = "100 Example Street, Sampletown, ZZ 00001";
  private static final String START = "simulation_start";
  private static final String TAG = "AHU.SETTINGS";
  
  /**
   * Builds the bounds box as south-west and north-east corners two degrees either side of the
   * location; for example, latitude 37.42 and longitude -122.08 give
   * "35.42,-124.08|39.42,-120.08".
   */
  private static String getBounds(Location location)
  {
    // Fixed locale keeps '.' as the decimal separator, since ',' and '|' delimit the bounds
    return String.format(Locale.US, "%.02f,%.02f|%.02f,%.02f", new Object[] { Double.valueOf(location.getLatitude() - 2.0D), Double.valueOf(location.getLongitude() - 2.0D), Double.valueOf(location.getLatitude() + 2.0D), Double.valueOf(location.getLongitude() + 2.0D) });
  }
  
  private static URL getGeocodeUrl(String address, Location location)
  {
    try
    {
      // Both the address and the bounds are URL-encoded; the bounds parameter is left out entirely
      // when no location is known, so the query is then unbiased.
      URL url = new URL("http://maps.googleapis.com/maps/api/geocode/json?address=" + URLEncoder.encode(address, "UTF-8") + (location == null ? "" : "&bounds=" + URLEncoder.encode(getBounds(location), "UTF-8")) + "&sensor=false");
      return url;
    }
    catch (MalformedURLException malformedUrlException)
    {
      Log.e("AHU.SETTINGS", "Exception", malformedUrlException);
    }
    catch (UnsupportedEncodingException unsupportedEncodingException)
    {
      Log.e("AHU.SETTINGS", "Exception", unsupportedEncodingException);
    }
    // Null signals that no request could be built, and the caller treats it the same as a failed
    // lookup.
    return null;
  }
  
  /**
   * Returns the formatted_address of every result in response order, an empty list when the
   * service found no match, or null on any URL, network, read or JSON error.
   */
  private static List<String> queryRefinedAddress(String address, Location location)
  {
    URL url = getGeocodeUrl(address, location);
    if (url == null) {
      return null;
    }
    BufferedReader reader = null;
    try
    {
      URLConnection connection = url.openConnection();
      connection.setRequestProperty("User-Agent", "Google Map Navigation Beta Demo Launcher");
      reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
      StringBuilder builder = new StringBuilder();
      // The whole response body is read before parsing; the line breaks dropped by readLine do not
      // matter to the JSON parser.
      for (;;)
      {
        String line = reader.readLine();
        if (line == null) {
          break;
        }
        builder.append(line);
      }
      // A response without a results array throws JSONException and so yields null rather than an
      // empty list.
      JSONArray results = new JSONObject(builder.toString()).getJSONArray("results");
      ArrayList<String> addresses = new ArrayList<String>();
      for (int i = 0; i < results.length(); i++) {
        addresses.add(results.getJSONObject(i).getString("formatted_address"));
      }
      return addresses;
    }
    catch (IOException ioException)
    {
      Log.e("AHU.SETTINGS", "Exception", ioException);
      return null;
    }
    catch (JSONException jsonException)
    {
      Log.e("AHU.SETTINGS", "Exception", jsonException);
      return null;
    }
    finally
    {
      // Runs on success and failure alike, so the reader is closed whenever it was opened.
      if (reader != null) {
        try
        {
          reader.close();
        }
        catch (IOException closeException)
        {
          Log.e("AHU.SETTINGS", "Exception", closeException);
        }
      }
    }
  }
  
  private void setupSimplePreferencesScreen()
  {
    addPreferencesFromResource(R.xml.pref_simulation);
    Preference startPreference = findPreference("simulation_start");
    Preference finishPreference = findPreference("simulation_end");
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(startPreference.getContext());
    String startAddress = sharedPreferences.getString("simulation_start", "");
    String finishAddress = sharedPreferences.getString("simulation_end", "");
    // An empty stored value, including one never set, is replaced with the predefined address and
    // committed before the summaries are bound.
    if (startAddress.isEmpty()) {
      startPreference.getEditor().putString("simulation_start", "100 Example Street, Sampletown, ZZ 00001").commit();
    }
    if (finishAddress.isEmpty()) {
      finishPreference.getEditor().putString("simulation_end", "200 Example Road, Othertown, ZZ 00002").commit();
    }
    SettingsUtils.bindPreferenceSummaryToValue(startPreference, this);
    SettingsUtils.bindPreferenceSummaryToValue(finishPreference, this);
  }
  
  private void validateAddress(Preference preference, String address)
  {
    Log.d("AHU.SETTINGS", "validateAddress(" + address + ")");
    // Tries the network provider first and falls back to GPS; if neither has a fix, the location
    // stays null and the lookup runs without bounds.
    LocationManager locationManager = (LocationManager)getSystemService("location");
    Location location = locationManager.getLastKnownLocation("network");
    if (location == null) {
      location = locationManager.getLastKnownLocation("gps");
    }
    new
      QueryAddressTask(preference, location).execute(new String[] { address });
  }
  
  @Override
  public void onPostCreate(Bundle bundle)
  {
    super.onPostCreate(bundle);
    setupSimplePreferencesScreen();
  }
  
  @Override
  public boolean onPreferenceChange(Preference preference, Object value)
  {
    // Validation runs asynchronously, so the summary is updated here from the raw value first and
    // may later be replaced by the refined address.
    validateAddress(preference, value.toString());
    return SettingsUtils.updatePreferenceSummary(preference, value);
  }
  
  public class QueryAddressTask
    extends AsyncTask<String, Void, String>
  {
    private final Location location;
    private ProgressDialog dialog;
    private final Preference preference;
    
    public QueryAddressTask(Preference preference, Location location)
    {
      this.preference = preference;
      this.location = location;
    }
    
    @Override
    public void onPreExecute()
    {
      this.dialog = ProgressDialog.show(SimulationSettingsActivity.this, SimulationSettingsActivity.this.getText(R.string.checking_address), SimulationSettingsActivity.this.getText(R.string.please_wait));
    }
    
    @Override
    public String doInBackground(String... addresses)
    {
      // Only the first result is used; a null or empty list becomes null, which onPostExecute
      // reports as an invalid address.
      List addressList = SimulationSettingsActivity.queryRefinedAddress(addresses[0], this.location);
      if ((addressList != null) && (!addressList.isEmpty())) {
        return (String)addressList.get(0);
      }
      return null;
    }
    
    @Override
    public void onPostExecute(String address)
    {
      // The dialog opened in onPreExecute is dismissed before either outcome is handled.
      this.dialog.dismiss();
      if (address != null)
      {
        // The refined address overwrites the value under the preference's own key, so the stored
        // setting becomes the geocoded form rather than what was typed.
        this.preference.getEditor().putString(this.preference.getKey(), address).commit();
        this.preference.setSummary(address);
        return;
      }
      // On failure nothing is written here; the user is only told that the address is invalid.
      Toast.makeText(SimulationSettingsActivity.this, SimulationSettingsActivity.this.getText(R.string.invalid_address), 1).show();
    }
  }
}
