package com.ralrotec.justaddtext;

/**
 * Callback to be run when an inventory query concludes. Passes the pro upgrade
 * purchase on to the editor.
 * 
 */
class EditorPurchaseCheck implements com.a.a.a.a.j {

	final Editor editor;

	EditorPurchaseCheck(Editor editor) {
		this.editor = editor;
	}

	@Override
	public void a(com.a.a.a.a.k result, com.a.a.a.a.l inventory) {
		if (result.b()) {
			editor.handleIabPurchase(inventory.a("justaddtext.pro_upgrade"));
		}
	}
}
