/*
 * JavaFX tree-table cell that shows a Boolean as a check box. Subclasses handle clicks and
 * selection changes, and they must call bindCheckboxEvent to connect these handlers.
 */
package SYLEVAN.RightTabbedPane.Category;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TreeTableCell;
import javafx.scene.input.MouseEvent;

/**
 * A tree table cell drawn as a check box with three states: a null item on a filled row is
 * indeterminate. Subclasses react to the user's clicks; refilling a reused cell is not reported.
 */
public abstract class ThreeStateCheckboxCell<T> extends TreeTableCell<T, Boolean>
{
	protected final CheckBox checkBox = new CheckBox();
	private boolean updating = false;

	protected void bindCheckboxEvent()
	{
		checkBox.setOnMouseClicked(this::onMouseClickedEvent);
		checkBox.selectedProperty().addListener((observable, oldValue, newValue) -> {
			if (!updating)
				selectedChangeEvent(observable, oldValue, newValue);
		});
	}

	protected abstract void onMouseClickedEvent(MouseEvent event);

	protected abstract void selectedChangeEvent(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue);

	@Override
	public void updateItem(Boolean item, boolean empty)
	{
		super.updateItem(item, empty);
		if (empty)
		{
			setGraphic(null);
			return;
		}
		// The flag is raised while the box is set from the item, so the selection listener ignores
		// these changes made by the code.
		updating = true;
		checkBox.setIndeterminate(item == null);
		// A null item shows as indeterminate and unselected; true selects the box and false clears
		// it.
		checkBox.setSelected(item != null && item);
		updating = false;
		setGraphic(checkBox);
	}
}
