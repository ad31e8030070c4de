/*
 * Calls the editor's queryPurchases only when b() on the object passed to a returns true.
 */
package com.ralrotec.justaddtext;

class PurchaseCheckListener implements com.a.a.a.a.i {
    final Editor editor;

    PurchaseCheckListener(Editor editor) {
        this.editor = editor;
    }

    @Override
    public void a(com.a.a.a.a.k inv) {
        if (inv.b()) {
            editor.queryPurchases();
        }
    }
}
