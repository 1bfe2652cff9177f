/*
 * Backs a list of program tiles for one light group, turning each Program into a template tile, a
 * custom tile or an add-new placeholder tile. The placeholder is inserted at position 0 whenever
 * fewer than 8 programs are supplied. Tapping a tile caches that program's record, points and
 * effects through DataFunction, saves the group and program ids and opens EditProgramActivity;
 * tapping its enter area hands the id to MainActivity.setStartIndex. Binding the tile whose id
 * equals StartIndex sends a PRESETPROGRAM command to every device of the group. The placeholder
 * opens a dialog that creates the new program, either blank or copied from another program, before
 * opening the editor.
 */
package com.lorrilor.Adapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrilor.EditProgramActivity;
import com.lorrilor.MainActivity;
import com.lorrilor.R;
import com.lorrilor.command.CommandImp;
import com.lorrilor.database.ProgramDAO;
import com.lorrilor.database.ProgramEffectDAO;
import com.lorrilor.database.ProgramPointDAO;
import com.lorrilor.datastruct.Device;
import com.lorrilor.datastruct.GroupStatus;
import com.lorrilor.datastruct.Program;
import com.lorrilor.datastruct.ProgramCache;
import com.lorrilor.datastruct.ProgramEffect;
import com.lorrilor.datastruct.ProgramPoint;
import com.lorrilor.function.DataFunction;
import com.lorrilor.function.Func;
import com.lorrilor.function.FuncManager;
import com.lorrilor.value.Utils;

import java.util.List;

public class ProgramAdapter extends BaseAdapter {
    private Context context;
    private View view = null;
    private String fontLight = "fonts/droidsans.ttf";
    private CommandImp commandImp;
    private int nowProgramIndex = 0;
    private List<Program> list;
    private byte[] startProgram;
    private GroupStatus groupStatus;
    /**
     * Id of the program currently started in the group; the tile with the matching program_id is
     * drawn as selected and triggers the start command when bound.
     */
    private int StartIndex;
    /**
     * Switches tiles into selection mode: custom tiles toggle their Program's check flag instead
     * of opening the editor, and template tiles are covered by their mask.
     */
    private boolean isDelete;
    private LinearLayout.LayoutParams params;
    private int width, height;
    private double densityDpi;
    /**
     * Shared helper used for tile pictures, vibration, the progress dialog and dialog fonts.
     */
    private Func mFunc;
    /**
     * Separate CommandImp instance used only by sendStartProgram to build the command it sends.
     */
    private CommandImp cmp;

    public ProgramAdapter(Context context, List<Program> list, boolean isDelete, int StartIndex, GroupStatus groupStatus) {
        this.context = context;
        // The caller's list is kept by reference, so the placeholder added below is inserted into
        // the caller's own list.
        this.list = list;
        try {
            // StartIndex is treated as 1-based and checked against the list before the placeholder
            // is added. An empty slot, an index out of range (StartIndex 0 asks for get(-1)) or a
            // null list all fall back to 1.
            if (list.get(StartIndex - 1).getEmpty() == 1) {
                StartIndex = 1;
            }
        } catch (Exception e) {
            StartIndex = 1;
        } finally {
            // The corrected index is written back to the group either way, so the group's mode
            // matches the tile that will be highlighted.
            groupStatus.setMode(StartIndex);
        }
        this.StartIndex = StartIndex;
        commandImp = new CommandImp();
        this.groupStatus = groupStatus;

        // leading placeholder tile used to add a new program
        if (list != null && list.size() < 8) {
            // The placeholder has program_id 0 and empty flag 1; getView recognises it by the
            // flag, not by the id. With 7 programs it makes 8 entries, while with 8 programs no
            // placeholder is added.
            Program program = new Program(0, 0, 0, 0, 0, new byte[2], 0, 0, 0, "empty", 0, 0);
            program.setEmpty(1);
            list.add(0, program);
        }
        this.isDelete = isDelete;

        this.mFunc = FuncManager.getInstance().getFunc(context);
        WindowManager wm;
        try {
            wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                Display display = wm.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                densityDpi = (int) context.getResources().getDisplayMetrics().density;
                params = new LinearLayout.LayoutParams(width, height);
            }
        } catch (Exception e) {

        }
        width = 128;
        height = 128;
        cmp = new CommandImp();
    }

    /**
     * Replaces the contents of the list held since construction in place instead of swapping the
     * reference, then repeats the constructor's StartIndex check and placeholder insertion.
     */
    public void setData(List<Program> list, boolean isDelete, int StartIndex, GroupStatus groupStatus) {
        this.list.clear();
        this.list.addAll(list);
        try {
            // The check runs on the argument list, so indexes are the same as in the constructor:
            // the placeholder is not yet counted.
            if (list.get(StartIndex - 1).getEmpty() == 1) {
                StartIndex = 1;
            }
        } catch (Exception e) {
            StartIndex = 1;
        } finally {
            groupStatus.setMode(StartIndex);
        }
        this.StartIndex = StartIndex;
        commandImp = new CommandImp();
        this.groupStatus = groupStatus;

        if (list != null && list.size() < 8) {
            Program program = new Program(0, 0, 0, 0, 0, new byte[2], 0, 0, 0, "empty", 0, 0);
            program.setEmpty(1);
            // After addAll both lists have the same size, so the size test on the argument decides
            // whether the held list gets the placeholder.
            this.list.add(0, program);
        }
        this.isDelete = isDelete;
        // Rebinding every tile also resends the start command through the selected tile's init
        // method.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        Object obj = null;
        if (list != null) {
            try {
                obj = list.get(position);
            } catch (Exception e) {
                obj = null;
            }
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Cleared so a tile from an earlier call is never returned by mistake.
        view = null;
        // A recycled tile is reused only for the program it was built for.
        if (convertView == null || convertView.getTag() != list.get(position)) {
            // Ids below 4 are routed to the template layout, except the empty add-new placeholder
            // (id 0).
            if (list.get(position).getProgram_id() < 4 && list.get(position).getEmpty() != 1) {
                //template
                view = inflater.inflate(R.layout.group, null);
                // Non-empty programs with ids 1 to 3 (or 0) get the template binding; every other
                // non-empty program gets the custom binding.
                initTemplateUI(view, list.get(position));
            } else if (list.get(position).getEmpty() == 1) {
                view = inflater.inflate(R.layout.group_empty, null);
                TextView add_new_program = (TextView) view.findViewById(R.id.add_new_program);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isDelete) {
                            // When Utils.islong_newProgram_time() reports true the tap is dropped
                            // and no dialog opens.
                            if (Utils.islong_newProgram_time()) {
                                return;
                            }

                            // The placeholder's own program_id becomes the slot the new program is
                            // written to; for placeholders built in this class it is 0.
                            showAddProgramDialog(list.get(position).getProgram_id());
                        }
                    }
                });
            } else {
                view = inflater.inflate(R.layout.group, null);
                initCustomUI(view, list.get(position));
            }
        } else {
            view = convertView;
        }
        // The tag is refreshed on every call so the reference comparison above works when this
        // view comes back as convertView.
        view.setTag(list.get(position));
        return view;
    }

    /**
     * Binds a template tile. Its select area always opens the editor, because the delete-mode
     * blocking is left to the mask.
     */
    private void initTemplateUI(View vie, final Program program) {
        LinearLayout programSelect = (LinearLayout) vie.findViewById(R.id.program_select);

        Bitmap bitmap = mFunc.getProgramPIC(program.getProgram_id(), program);
        if (bitmap != null) {
            ImageView program_img = (ImageView) vie.findViewById(R.id.program_img);
            mFunc.setBackgroundOfVersion(program_img, new BitmapDrawable(bitmap));
        }

        final ImageView program_edit = (ImageView) vie.findViewById(R.id.program_edit);
        program_edit.setImageDrawable(context.getResources().getDrawable(R.mipmap.mode_program_view));
        final RelativeLayout enterLayout = (RelativeLayout) vie.findViewById(R.id.enter_layout);
        programSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true result from Utils.long_program_time() drops the tap before any vibration
                // or caching.
                if (Utils.long_program_time()) {
                    return;
                }
                mFunc.Vber(context, 100);
                // The progress dialog is shown and dismissed within this handler, so it only
                // covers the synchronous database reads and the activity launch call.
                final ProgressDialog dialog = mFunc.showRungDownDialog(context);
                // The program is cached and its group and program ids are saved before the editor
                // activity is started.
                cacheProgram(program.getProgram_id());
                Intent intent = new Intent();
                intent.setClass(context, EditProgramActivity.class);
                DataFunction dataFunction = new DataFunction(context);
                dataFunction.saveGroupID(groupStatus.getId());
                dataFunction.saveProgramID(program.getProgram_id());
                context.startActivity(intent);
                dialog.dismiss();
            }
        });

        TextView program_name = (TextView) vie.findViewById(R.id.program_name);
        program_name.setText(program.getProgram_name());

        // The no-op listener makes the mask consume its clicks. It is visible only in delete mode,
        // when the edit icon is hidden.
        View mask = vie.findViewById(R.id.mask);
        mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        if (isDelete) {
            mask.setVisibility(View.VISIBLE);
            program_edit.setVisibility(View.INVISIBLE);
        } else {
            mask.setVisibility(View.INVISIBLE);
            program_edit.setVisibility(View.VISIBLE);
        }

        // Matching StartIndex also sends the start command, so the command goes out each time this
        // tile is bound, not only when the selection changes.
        if (program.getProgram_id() == StartIndex) {
            programSelect.setBackgroundResource(R.mipmap.mode_program_bg_selected);
            program_name.setTextColor(0xffffffff);
            program_edit.setImageDrawable(context.getResources().getDrawable(R.mipmap.mode_program_selected));
            sendStartProgram((byte) StartIndex);
        } else {
            programSelect.setBackgroundResource(R.mipmap.mode_program_bg);
            program_name.setTextColor(0xff000000);
            program_edit.setImageDrawable(context.getResources().getDrawable(R.mipmap.mode_program_select));
        }

        enterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In normal mode the context must be a MainActivity, because it is cast to one to
                // change the start index.
                if (!isDelete) {
                    ((MainActivity) context).setStartIndex(program.getProgram_id());
                }
            }
        });
    }


    /**
     * Binds a custom tile. In delete mode the checkbox state comes from program.isCheck() on the
     * Program object itself, so the state survives rebinding as long as the same object stays in
     * the list.
     */
    private void initCustomUI(View vie, final Program program) {
        LinearLayout programSelect = (LinearLayout) vie.findViewById(R.id.program_select);

        Bitmap bitmap = mFunc.getProgramPIC(program.getProgram_id(), program);
        if (bitmap != null) {
            ImageView program_img = (ImageView) vie.findViewById(R.id.program_img);
            mFunc.setBackgroundOfVersion(program_img, new BitmapDrawable(bitmap));
        }

        final RelativeLayout enterLayout = (RelativeLayout) vie.findViewById(R.id.enter_layout);
        final ImageView program_edit = (ImageView) vie.findViewById(R.id.program_edit);
        program_edit.setImageDrawable(context.getResources().getDrawable(R.mipmap.mode_program_select));
        if (isDelete) {
            if (!program.isCheck()) {
                program_edit.setBackgroundResource(R.mipmap.mode_icon_checkbox);
            } else {
                program_edit.setBackgroundResource(R.mipmap.mode_icon_checked);
            }
        }
        programSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In delete mode the whole select area acts as a checkbox toggle; otherwise it
                // follows the same debounce, cache and launch sequence as a template tile.
                if (!isDelete) {
                    if (Utils.long_program_time()) {
                        return;
                    }
                    mFunc.Vber(context, 100);

                    final ProgressDialog dialog = mFunc.showRungDownDialog(context);
                    cacheProgram(program.getProgram_id());
                    Intent intent = new Intent();
                    intent.setClass(context, EditProgramActivity.class);
                    DataFunction dataFunction = new DataFunction(context);
                    dataFunction.saveGroupID(groupStatus.getId());
                    dataFunction.saveProgramID(program.getProgram_id());
                    context.startActivity(intent);
                    dialog.dismiss();
                } else {
                    // The check flag lives on the Program in the adapter's list, so the
                    // delete-mode selection can be read back from that list.
                    program.setIsCheck(!program.isCheck());
                    if (!program.isCheck()) {
                        program_edit.setBackgroundResource(R.mipmap.mode_icon_checkbox);
                    } else {
                        program_edit.setBackgroundResource(R.mipmap.mode_icon_checked);
                    }
                }
            }
        });

        TextView program_name = (TextView) vie.findViewById(R.id.program_name);
        program_name.setText(program.getProgram_name());
        if (program.getProgram_id() == StartIndex) {
            programSelect.setBackgroundResource(R.mipmap.mode_program_bg_selected);
            program_name.setTextColor(0xffffffff);
            // Builds the command for the selected program with the adapter's other CommandImp;
            // sendStartProgram below builds its own copy to send.
            startProgram = commandImp.PRESETPROGRAM((byte) StartIndex);
            if (!isDelete) {
                program_edit.setImageDrawable(context.getResources().getDrawable(R.mipmap.mode_program_selected));
            } else {
                // A transparent image leaves the checkbox background visible in delete mode.
                program_edit.setImageResource(android.R.color.transparent);
            }
            sendStartProgram((byte) StartIndex);
        } else {
            program_name.setTextColor(0xff000000);
            programSelect.setBackgroundResource(R.mipmap.mode_program_bg);
            if (isDelete) {
                program_edit.setImageResource(android.R.color.transparent);
            } else {
                program_edit.setImageDrawable(context.getResources().getDrawable(R.mipmap.mode_program_select));
            }
        }

        enterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDelete) {
                    program.setIsCheck(!program.isCheck());
                    if (!program.isCheck()) {
                        program_edit.setBackgroundResource(R.mipmap.mode_icon_checkbox);
                    } else {
                        program_edit.setBackgroundResource(R.mipmap.mode_icon_checked);
                    }
                } else {
                    ((MainActivity) context).setStartIndex(program.getProgram_id());
                }
            }
        });
    }

    /**
     * Builds the preset command once and sends the same bytes to each device of the group. The
     * Runnable is invoked with run() rather than on a new thread, so sending happens synchronously
     * on the calling thread. A group with no devices sends nothing.
     */
    private void sendStartProgram(final byte index) {
        final byte[] data = cmp.PRESETPROGRAM(index);
        final List<Device> deviceList = groupStatus.getGroupDevice();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                for (Device device : deviceList) {
                    device.sentSingleCmd(data);
                }
            }
        };
        runnable.run();
    }

    public void setNowProgram(int index) {
        nowProgramIndex = index;
    }

    private void addNewProgram(int i, View v) {
    }

    /**
     * The dialog lists every non-empty stored program under a leading blank entry with id 0, and
     * the picked entry decides how slot touchProgram is filled.
     */
    private void showAddProgramDialog(final long touchProgram) {
        double density = context.getResources().getDisplayMetrics().density;
        ProgramDAO programDAO = new ProgramDAO(context);
        final List<Program> programList = programDAO.getAllNonEmpty();
        programDAO.close();
        Program blankProgram = new Program();
        blankProgram.setProgram_id(0);
        blankProgram.setProgram_name(context.getString(R.string.blank_program));
        programList.add(0, blankProgram);
        final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog_add_new_program);
        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.program_list);
        Add_Program_Adapter add_program_adapter = new Add_Program_Adapter(context, programList);
        recyclerView.setAdapter(add_program_adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        // Size is given in density-independent units, so a density of 2.0 gives a 572 by 764 pixel
        // window.
        params.width = (int) (286 * density);
        params.height = (int) (382 * density);
        dialog.show();
        dialog.getWindow().setAttributes(params);

        TextView title = (TextView) dialog.findViewById(R.id.title);
        mFunc.setTextFontFamily(title, true);
        Button cancel = (Button) dialog.findViewById(R.id.cancel);
        Button done = (Button) dialog.findViewById(R.id.done);
        mFunc.setTextFontFamily(cancel, false);
        mFunc.setTextFontFamily(done, false);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the id of the first checked entry. If nothing is checked, or the blank
                // entry is checked, touch stays 0 and a blank program is created.
                int touch = 0;
                for (Program program : programList) {
                    if (program.isCheck()) {
                        touch = program.getProgram_id();
                        break;
                    }
                }

                // The empty-flagged cache entry for the target slot is saved before the database
                // rows are written.
                cacheProgram((int) touchProgram, true);
                ProgramDAO pre = new ProgramDAO(context);
                if (touch > 0) {
                    // Ids 1 to 3 pick the three built-in template copies; any other positive id
                    // copies that stored custom program into the target slot.
                    switch (touch) {
                        case 1:
                            pre.copyFromStandardTemplate(touchProgram);
                            break;
                        case 2:
                            pre.copyFromAcclimationTemplat(touchProgram);
                            break;
                        case 3:
                            pre.copyFromLunarCycle(touchProgram);
                            break;
                        default:
                            pre.copyFromCustom(touch, touchProgram);
                            break;
                    }

                    // Points and effects are copied from the source id for every non-blank choice,
                    // templates included, so the rows stored under ids 1 to 3 are copied as well.
                    copyPoint(touch, (int) touchProgram);
                    copyEffect(touch, (int) touchProgram);
                } else {
                    pre.CreatNewBlankProgram(touchProgram);
                    // A blank program gets exactly one starting point so the editor has a point to
                    // show.
                    insertOnePoint((int) touchProgram);
                }

                pre.close();
                Intent intent = new Intent();
                intent.setClass(context, EditProgramActivity.class);
                DataFunction dataFunction = new DataFunction(context);
                dataFunction.saveGroupID(groupStatus.getId());
                dataFunction.saveProgramID(touchProgram);
                // The dialog is dismissed before the editor is launched, after the group and
                // target program ids are saved.
                dialog.dismiss();
                context.startActivity(intent);
            }
        });
    }

    /**
     * Reads every point of program touch and inserts each one again with program_id changed to i;
     * the fetched objects are reused, so their other fields carry over unchanged. A source with no
     * points inserts nothing.
     */
    private void copyPoint(int touch, int i) {
        ProgramPointDAO pre = new ProgramPointDAO(context);
        List<ProgramPoint> programPoints = pre.getAll(touch);
        for (ProgramPoint programPoint : programPoints) {
            programPoint.setProgram_id(i);
            pre.insertNewProgramPoint(programPoint);
        }
        pre.close();
    }

    /**
     * Same retargeting copy as copyPoint, applied to the program's effects.
     */
    private void copyEffect(int touch, int i) {
        ProgramEffectDAO pre = new ProgramEffectDAO(context);
        List<ProgramEffect> programEffects = pre.getAll(touch);
        for (ProgramEffect effect : programEffects) {
            effect.setProgram_id(i);
            pre.insertNewProgramEffect(effect);
        }
        pre.close();
    }

    /**
     * The single point sits at minute 720 of the day, that is 720 / 60 = 12:00.
     */
    private void insertOnePoint(int touchProgram) {
        ProgramPointDAO pre = new ProgramPointDAO(context);
        ProgramPoint programPoint = new ProgramPoint();
        programPoint.setProgram_id(touchProgram);
        programPoint.setIntensity(127);
        programPoint.setAngle(265);
        programPoint.setMinute_of_day(720);
        programPoint.setId(-1);
        pre.insertNewProgramPoint(programPoint);
        pre.close();
    }

    /**
     * Loads the program record, its points and its effects, closing each DAO before opening the
     * next. The three results are stored together as one ProgramCache.
     */
    private void cacheProgram(int programId) {

        ProgramDAO pro = new ProgramDAO(context);
        Program program = pro.getAll(programId);
        pro.close();

        ProgramPointDAO pointgroupDAO = new ProgramPointDAO(context);
        List<ProgramPoint> programPoints = pointgroupDAO.getAll(programId);
        pointgroupDAO.close();

        ProgramEffectDAO eff = new ProgramEffectDAO(context);
        List<ProgramEffect> programEffects = eff.getAll(programId);
        eff.close();

        new DataFunction(context).saveProgramCache(new ProgramCache(programEffects, programPoints, program));
    }

    /**
     * Caches a stub for a program that is about to be created: only its id and empty flag 1 are
     * set, with null point and effect lists.
     */
    private void cacheProgram(int programId, boolean isCreat) {
        Program program = new Program();
        program.setProgram_id(programId);
        program.setEmpty(1);
        new DataFunction(context).saveProgramCache(new ProgramCache(null, null, program));
    }

    public void closeOtherPower(int i) {
    }
}
