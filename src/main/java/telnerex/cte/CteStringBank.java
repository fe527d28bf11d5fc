/*
 * The strings that the components show, each read from the resource bundle
 * telnerex/cte/CteStringBank.properties under the constant's name.
 */
package telnerex.cte;

import java.util.ResourceBundle;

public enum CteStringBank {
	Description, Warning, DescriptionPanel_limit, DescriptionPanel_limit2, Descriptionpanel_paste_warning;

	/**
	 * Returns the text stored under this constant's name in the bundle.
	 */
	public String getI18n() {
		return ResourceBundle.getBundle("telnerex.cte.CteStringBank").getString(name());
	}
}
