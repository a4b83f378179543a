/*
 * Accepts a scanned file only when its target folder name equals the MY folder kind's directory
 * name; a match makes the import controller reload "author".
 */
package yo.host.ui.landscape.controller;

import common.core.collection.ListFilter;

import yo.host.ui.landscape.LandscapeFolder;

class MyLandscapeFilter extends ListFilter.Filter<LandscapeDirScanner.ScannedFile> {
    MyLandscapeFilter(LandscapeImportController controller) {
    }

    @Override
    protected boolean condition() {
        return ((LandscapeDirScanner.ScannedFile) this.item).targetDir.equals(LandscapeFolder.FolderKind.MY.dirName);
    }
}
