/*
 * Header bar view that inflates its own layout into itself and wires three buttons. Back finishes
 * the hosting activity, menu toggles a panel view handed in from outside, and information opens
 * ActividadAyuda with a help text. The owning screen must call setMenu and setIdStringInformacion
 * before the menu or information buttons are pressed, since those handlers read the fields set
 * there. Every press first plays the rebote animation on the pressed button.
 */
package es.welbeza.ghosthunter.utiles;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import es.welbeza.ghosthunter.R;
import es.welbeza.ghosthunter.actividades.ActividadAyuda;

public class Cabecera extends RelativeLayout {
	private View menu;
	private Context contexto;
	private RelativeLayout v;
	private int idStringInformacion;
	private LayoutInflater mInflater;

	/**
	 * The three constructors cover creation from code and from XML with or without a style; each
	 * stores the context and inflater first, because init needs both.
	 */
	public Cabecera(Context context) {
		super(context);
		contexto = context;
		mInflater = LayoutInflater.from(context);
		init();
	}
	public Cabecera(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		contexto = context;
		mInflater = LayoutInflater.from(context);
		init();
	}
	public Cabecera(Context context, AttributeSet attrs) {
		super(context, attrs);
		contexto = context;
		mInflater = LayoutInflater.from(context);
		init();
	}

	public void init() {
		// Attaching to this view places the layout's children inside the header, which is what
		// lets the findViewById calls below find the buttons.
		mInflater.inflate(R.layout.cabecera, this,true);
		v = this;

		// Al pulsar sobre el botón de información nos debe redireccionar a la
		// actividad de información pasándole el texto a mostrar
		findViewById(R.id.cabeceraBTNatras).setOnClickListener(new View.OnClickListener() {
			// The context is cast to Activity when this runs, so the header must be created with
			// an Activity context.
			public void onClick(View view) {
				Animation animation1 = AnimationUtils.loadAnimation(contexto, R.anim.rebote);
				view.startAnimation(animation1);
				((Activity) contexto).finish();
			}
		});

		findViewById(R.id.cabeceraBTNmenu).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Animation animation1 = AnimationUtils.loadAnimation(contexto, R.anim.rebote);
				view.startAnimation(animation1);
				opcionesMenu();
			}
		});

		findViewById(R.id.cabeceraBTNinformacion).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Animation animation1 = AnimationUtils.loadAnimation(contexto, R.anim.rebote);
				view.startAnimation(animation1);

				// idStringInformacion is a string resource id read at tap time; it stays 0 until
				// setIdStringInformacion is called.
				Intent i = new Intent(contexto, ActividadAyuda.class);
				// Pasamos el texto que se mostrará en la actividad de ayuda
				i.putExtra("texto", contexto.getString(idStringInformacion));
				contexto.startActivity(i);
			}
		});
	}

	/**
	 * Se encarga de mostrar las opciones del menú
	 */
	private void opcionesMenu(){		
		// Hiding starts the hide animation and sets GONE at once; showing sets VISIBLE first, so
		// the show animation has a visible view to play on.
		if (menu.getVisibility() == View.VISIBLE) {
			Animation animAccelerateDecelerate = AnimationUtils.loadAnimation(contexto, R.anim.acelerar_decelerar_ocultar);
			menu.startAnimation(animAccelerateDecelerate);
			menu.setVisibility(View.GONE);

		} else {
			menu.setVisibility(View.VISIBLE);
			Animation animAccelerateDecelerate = AnimationUtils.loadAnimation(contexto, R.anim.acelerar_decelerar);
			menu.startAnimation(animAccelerateDecelerate);
		}
	}

	public void setIdStringInformacion(int id) {
		this.idStringInformacion = id;
	}

	public void setMenu(View _menu) {
		menu = _menu;
	}
}
