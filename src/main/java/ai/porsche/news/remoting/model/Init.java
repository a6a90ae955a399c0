/*
 * Per-category unseen counts and version numbers for info, positions and offers.
 */
package ai.porsche.news.remoting.model;

final public class Init
{
    public int info_unseen;
    public int positions_unseen;
    public int offers_unseen;
    public int info_version;
    public int positions_version;
    public int offers_version;

}
