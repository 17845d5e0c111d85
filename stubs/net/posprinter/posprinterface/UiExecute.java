// Stand-in for the POS printer SDK (net.posprinter): result of a printer operation, called on the main thread.
package net.posprinter.posprinterface;

public interface UiExecute {

    void onsucess();

    void onfailed();
}
