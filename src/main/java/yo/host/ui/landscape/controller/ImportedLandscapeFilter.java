/*
 * Accepts a scanned file only when its target folder name equals the IMPORTED folder kind's
 * directory name; a match makes the import controller reload "recent".
 */
package yo.host.ui.landscape.controller;

import common.core.collection.ListFilter;

import yo.host.ui.landscape.LandscapeFolder;

class ImportedLandscapeFilter extends ListFilter.Filter<LandscapeDirScanner.ScannedFile> {
    ImportedLandscapeFilter(LandscapeImportController controller) {
    }

    @Override
    protected boolean condition() {
        return ((LandscapeDirScanner.ScannedFile) this.item).targetDir.equals(LandscapeFolder.FolderKind.IMPORTED.dirName);
    }
}
