package com.zaldemex.transitchicago;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusLocationsActivity extends AppCompatActivity implements
		OnMapReadyCallback {

	LinearLayout linearLayout;
	ProgressBar loading;
	private String localjsonString = "";
	ListView listView;
	public TextView txtLine;
	private static final long REFRESH_DELAY = 100;

	GPSTracker gps;

	public static String[] lineandstopselected = new String[] {};
	String[] stpid, stpnm, lat, lon;
	public boolean notifications = false; // si esta activada o no (con notificaciones o no)
	public static MenuItem itemAlert;
	public boolean activate = false; // play/pause (recalcular posiciones bus o no)
	public static MenuItem itemActivate;
	public boolean direction = true; // abierto flecha o plegado flecha

	public boolean bucle = false; // si esta refrescando el tiempo o no
	TimerTask task;
	Timer timer = new Timer(); // one timer thread per screen, cancelled in onDestroy
	AsyncTask<String, String, String> download; // the last vehicle request

	double latitude; // latitude Latitud
	double longitude; // longitude Longitud
	GoogleMap mMap; // Variable Mapa

	String[][] array;
	String[][] cta_bus_vehicles; // 0=vid, 1=des, 2=lat, 3=lon, 4=hdg

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_locations);

		getSupportActionBar().setElevation(0);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_home_24dp);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Bloqueamos la orientacion de la pantalla (se mantendria siempre portrait aunque se gire el telefono)

		// INICIO GPS
			gps = new GPSTracker(BusLocationsActivity.this);
			// si puede coger las coordenadas
			if (gps.canGetLocation()) {
				// The fix is read only once here. Later redraws reuse these coordinates instead of
				// asking GPSTracker again.
				latitude = gps.getLatitude(); // obtenemos latitud
				longitude = gps.getLongitude(); // obtenemos longitud
			} else {
				// Si no hay info de las coordenadas-> vamos a los ajustes
				gps.showSettingsAlert();
			}
		// FIN GPS

		linearLayout = findViewById(R.id.layad);

		// INICIO ANUNCIO
			//Add Ad Control to the layout--------------------------------------
			if (SplashScreenActivity.adView.getParent() != null) { // Si esta asignado el parent
				((ViewGroup) SplashScreenActivity.adView.getParent()).removeView(SplashScreenActivity.adView); // borramos la vista de ese parent
			}
			// The splash screen's single AdView is shared by the activities, and a View can have
			// only one parent. It is therefore detached from its previous layout first, because
			// addView would otherwise throw IllegalStateException.
			linearLayout.addView(SplashScreenActivity.adView); // mostramos el anuncio
			// FIN ANUNCIO

		ImageButton img = findViewById(R.id.serviceType);
		img.setBackgroundResource(R.drawable.ic_directions_bus_36dp);

		LinearLayout lineinfo = findViewById(R.id.lineinfo);
		// lineselected holds [0] the route id, [1] the route name and [2] a colour string.
		// Color.parseColor throws IllegalArgumentException if that string cannot be parsed.
		lineinfo.setBackgroundColor(Color.parseColor(BusLinesActivity.lineselected[2]));

		txtLine = findViewById(R.id.txtLine);
		TextView txtDirection = findViewById(R.id.txtDirection);
		txtLine.setText("Route " + BusLinesActivity.lineselected[0]);
		txtDirection.setText(BusLinesActivity.lineselected[1]);

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.idfragment);
		// Startup order: the alerts request below is sent first, and initList2 issues the first
		// vehicle request once the alerts are parsed.
		mapFragment.getMapAsync(BusLocationsActivity.this);

		// Llamada al servicio para revisar si tiene notificaciones activas o no
		new JSONclass2().execute("http://www.transitchicago.com/api/1.0/alerts.aspx?routeid=" + BusLinesActivity.lineselected[0] + "&outputType=JSON" );
	}

	// Leaving the screen ends the refresh loop and the timer's thread.
	@Override
	protected void onDestroy() {
		bucle = false;
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		MenuItem itemBack = menu.findItem(R.id.action_back);
		itemBack.setVisible(true);
		MenuItem itemLocations = menu.findItem(R.id.action_location);
		itemLocations.setVisible(false);
		itemAlert = menu.findItem(R.id.action_alert);
		itemAlert.setVisible(true);
		itemActivate = menu.findItem(R.id.action_activate);
		itemActivate.setVisible(true);
		MenuItem itemDir = menu.findItem(R.id.action_direction);
		itemDir.setVisible(false);
		MenuItem itemBus = menu.findItem(R.id.action_bus);
		itemBus.setVisible(false);
		MenuItem itemTrain = menu.findItem(R.id.action_train);
		itemTrain.setVisible(false);
		MenuItem itemSettings = menu.findItem(R.id.action_settings);
		itemSettings.setVisible(false);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			// Detaching the shared AdView here frees it for the next activity's layout.
			linearLayout.removeAllViews(); // quitamos el anuncio del layout antes de cambiar de activity
			Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(mainIntent);
			finish();
			return true;
		case R.id.action_back:
			linearLayout.removeAllViews(); // quitamos el anuncio del layout antes de cambiar de activity
			Intent linesIntent = new Intent(getApplicationContext(), BusLinesActivity.class);
			startActivity(linesIntent);
			finish();
			return true;
		case R.id.action_location:
			linearLayout.removeAllViews(); // quitamos el anuncio del layout antes de cambiar de activity
			Intent locationsIntent = new Intent(getApplicationContext(), BusLocationsActivity.class);
			startActivity(locationsIntent);
			finish();
			return true;
		case R.id.action_alert:
			// Solo ir al listado si esta activado (Color activo) el icono
			if (notifications) {
				linearLayout.removeAllViews(); // quitamos el anuncio del layout antes de cambiar de activity
				Intent alertsIntent = new Intent(getApplicationContext(), BusNotificationsActivity.class);
				startActivity(alertsIntent);
				finish();
			}
			return true;
		case R.id.action_direction:
			return true;
		case R.id.action_activate:
			// cambiar play<->stop
			if (activate) {
				// Pausing clears bucle and cancels a pending task. A download already in flight
				// still redraws the map, but it schedules no further cycle.
				activate = false;
				itemActivate.setIcon(getResources().getDrawable(R.drawable.ic_play_arrow_24dp));
				bucle = false;
				if (task != null) {
					task.cancel();
				}
			} else {
				// bucle is set before the first request so that parsing its result schedules the
				// next one.
				activate = true;
				itemActivate.setIcon(getResources().getDrawable(R.drawable.ic_pause_24dp));
				bucle = true;
				// A vehicle request still in flight goes on and schedules the next cycle itself.
				if (download == null || download.getStatus() == AsyncTask.Status.FINISHED) {
					recalcularPosicion();
				}
			}
			return true;
		default:
			return false;
		}
	}

	// pinta el mapa
	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;

		// apuntar nuestra localizacion
		if (gps.canGetLocation()) {
			LatLng lmarker = new LatLng(latitude, longitude);
			mMap.addMarker(new MarkerOptions().position(lmarker).title("User").icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)));
			mMap.moveCamera(CameraUpdateFactory.newLatLng(lmarker));
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lmarker, 16));
		} else {
			// Si no hay info de las coordenadas-> vamos a los ajustes
			gps.showSettingsAlert();
		}

		// Draws the vehicles already stored by initList, using the same colour rule, including the
		// hue for destinations that differ from row 0.
		if (cta_bus_vehicles != null && cta_bus_vehicles.length > 0) {
			for(int i=0; i< cta_bus_vehicles.length; i++){
				// 0=vid, 1=des, 2=lat, 3=lon
				LatLng lBusPosition = new LatLng(Double.parseDouble(cta_bus_vehicles[i][2]), Double.parseDouble(cta_bus_vehicles[i][3]));
				MarkerOptions myMarkerOptions = new MarkerOptions().position(lBusPosition).title(cta_bus_vehicles[i][1]).snippet(cta_bus_vehicles[i][0]);
				myMarkerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
				// otro color para los autobuses con distinto destino que el primero
				if(!cta_bus_vehicles[i][1].equals(cta_bus_vehicles[0][1])){
					myMarkerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
				}
				mMap.addMarker(myMarkerOptions);
			}
		}

		// Returning false keeps the map's default click handling, which shows the info window and
		// centres on the marker.
		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				return false;
			}
		});

	}

	public void parsearJSON(String jsonString) {
		if (jsonString != null) {
			localjsonString = jsonString;
			initList();
		} else {
			Toast.makeText(getApplicationContext(), "Error: Connect your device to the Internet.", Toast.LENGTH_SHORT).show();
		}
	}

	// Pinta en el mapa las posiciones de los autobuses
	private void initList() {

		JSONArray cta = null;
		// A missing bustime-response object or vehicle array makes getJSONObject or getJSONArray
		// throw. The catch then shows the error, leaves the old markers on the map and schedules
		// no next refresh, which ends a running play loop.
		try {
			JSONObject jsonObj = new JSONObject(localjsonString);
			JSONObject main = jsonObj.getJSONObject("bustime-response");
			if (main != null) {
				cta = main.getJSONArray("vehicle"); // el campo del que partimos para sacar informacion (bloque)

				// One row per vehicle, with columns as for cta_bus_vehicles: 0=vid, 1=des, 2=lat,
				// 3=lon, 4=hdg.
				cta_bus_vehicles = new String[cta.length()][5];

				// Borrar marcadores anteriores
				if(mMap!=null){
					// clear() also removes the user marker, which is why it is added again after
					// the loop.
					mMap.clear();
				}

				for (int i = 0; i < cta.length(); i++) {
					JSONObject c = cta.getJSONObject(i);
					if (c != null) {
						cta_bus_vehicles[i][0] = c.optString("vid");
						cta_bus_vehicles[i][1] = c.optString("des");
						cta_bus_vehicles[i][2] = c.optString("lat");
						cta_bus_vehicles[i][3] = c.optString("lon");
						cta_bus_vehicles[i][4] = c.optString("hdg");

						// 2=lat, 3=lon
						try{
							LatLng lBusPosition = new LatLng(Double.parseDouble(cta_bus_vehicles[i][2]), Double.parseDouble(cta_bus_vehicles[i][3]));
							MarkerOptions myMarkerOptions = new MarkerOptions().position(lBusPosition).title(cta_bus_vehicles[i][1]).snippet(cta_bus_vehicles[i][0]);
							myMarkerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
							// Buses with the same destination as the first vehicle get hue 210 and
							// all others hue 120. For example, destinations A, B, A give 210, 120,
							// 210.
							if(!cta_bus_vehicles[i][1].equals(cta_bus_vehicles[0][1])){
								myMarkerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
							}
							if(mMap!=null){ mMap.addMarker(myMarkerOptions); }
						}catch(NumberFormatException ex){
							// coordenadas no validas: no se pinta el marcador
						}

					}
				}

				// INICIO GPS
					// si puede coger las coordenadas
					if (gps.canGetLocation()) {
						// apuntar nuestra localizacion
						LatLng lmarker = new LatLng(latitude, longitude);
						if(mMap!=null){ mMap.addMarker(new MarkerOptions().position(lmarker).title("User").icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE))); }
					} else {
						// Si no hay info de las coordenadas-> vamos a los ajustes
						gps.showSettingsAlert();
					}
				// FIN GPS

				if (bucle) {
					// Each successful parse schedules exactly one new download REFRESH_DELAY
					// (100 ms) later. That download's result is parsed again, so refreshing
					// continues as a chain for as long as bucle stays true. All cycles share the
					// screen's one Timer.
					task = new TimerTask() {
						@Override
						public void run() {
							recalcularPosicion();
						}
					};
					timer.schedule(task, REFRESH_DELAY);
				}

			}
		} catch (JSONException e) {
			Toast.makeText(getApplicationContext(), "Error" + e.toString(), Toast.LENGTH_SHORT).show();
		}

	}

	// download a new json
	public void recalcularPosicion() {
		download = new JSONclass().execute("http://www.ctabustracker.com/bustime/api/v2/getvehicles?key=YOUR_BUS_TRACKER_API_KEY&rt=" + BusLinesActivity.lineselected[0] + "&format=json");
	}

	// JSONclass -> leer del JSON de los autobuses y parsearlo
	public class JSONclass extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			HttpURLConnection connection = null;
			BufferedReader reader = null;

			try {
				URL url = new URL(params[0]);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();

				InputStream stream = connection.getInputStream();

				reader = new BufferedReader(new InputStreamReader(stream));

				StringBuffer buffer = new StringBuffer();
				String line = "";

				// readLine strips line breaks, so the body is joined without them, which the JSON
				// parser accepts.
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}

				// Both tasks write the shared localjsonString from their background thread.
				// parsearJSON and parsearJSON2 overwrite it again on the UI thread before parsing.
				localjsonString = buffer.toString();

				return buffer.toString();

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// null stands for any connection or read failure. parsearJSON turns it into a
			// connectivity toast, while parsearJSON2 ignores it.
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			parsearJSON(s);
		}
	}

	// JSONclass2 -> leer del JSON la informacion de las notificaciones de ese bus
	public class JSONclass2 extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			HttpURLConnection connection = null;
			BufferedReader reader = null;

			try {
				URL url = new URL(params[0]);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();

				InputStream stream = connection.getInputStream();

				reader = new BufferedReader(new InputStreamReader(stream));

				StringBuffer buffer = new StringBuffer();
				String line = "";

				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}

				localjsonString = buffer.toString();

				return buffer.toString();

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			parsearJSON2(s);
		}
	}

	public void parsearJSON2(String jsonString) {
		if (jsonString != null) {
			localjsonString = jsonString;
			initList2();
		}
	}

	// initList2 -> activa el icono si hay notificaciones y pide las posiciones de los autobuses
	private void initList2() {

		JSONArray alerts = null;
		try {
			JSONObject jsonObj = new JSONObject(localjsonString);
			// If CTAAlerts or Alert is absent, getJSONObject or getJSONArray throws. The vehicle
			// request after the catch is sent either way.
			JSONObject main = jsonObj.getJSONObject("CTAAlerts");
			alerts = main.getJSONArray("Alert"); // el campo del que partimos para sacar informacion (bloque)

			// Any non-empty Alert array switches on the alert icon and enables the jump to
			// BusNotificationsActivity. notifications is never reset to false within this
			// activity.
			if (main != null && alerts != null && alerts.length() > 0) {
				notifications = true;
				// itemAlert is the static set in onCreateOptionsMenu, so the menu must already
				// exist when this response is handled.
				itemAlert.setIcon(getResources().getDrawable(R.drawable.ic_notifications_24dp));
			}

		} catch (JSONException e) {
		}

		// pedir JSON con la posicion de los autobuses
		download = new JSONclass().execute("http://www.ctabustracker.com/bustime/api/v2/getvehicles?key=YOUR_BUS_TRACKER_API_KEY&rt=" + BusLinesActivity.lineselected[0] + "&format=json");

	}
}
