/*
 * Fills a section header row by putting the section's title into its single text view.
 */
package fr.alnolin.mobile.asmfoot.ui;

import android.view.View;
import android.widget.TextView;

import com.madgag.android.listviews.ViewHolder;

import fr.alnolin.mobile.asmfoot.R;
import fr.alnolin.mobile.asmfoot.core.Section;

public class SectionViewHolder implements ViewHolder<Section> {

    private final TextView nameText;
    
    public SectionViewHolder(View view) {
        nameText = (TextView) view.findViewById(R.id.tv_section_name);
    }
    
    @Override
    public void updateViewFor(Section section) {
        nameText.setText(section.getTitle());
     }
    
}
